/*
 * Downloads the test controller's swipe records with DownloadSwipe in pages of up to 1000, limited
 * to a time window from midnight of the current local date to a fixed end. Each record is
 * collected as a comma-separated line in arrSwipeRecords. Paging works as in the plain download:
 * newestIndex from each non-empty page goes back as GotRecordLastIndex, and a page of fewer than
 * 1000 records ends the loop. Every raw reply is logged pretty-printed. The program ends after the
 * loop, with the records held in arrSwipeRecords and the completion summary line reporting their
 * count and last index.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class http_3cDownloadRecordsByTime {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;

        AcsWebapi.logInfo("Prepare Downloading...");
        String op = "DownloadSwipe";


        int maxtime = 300;
        int runtimes = 1;
        int totalrecords = 0;
        Boolean bFinished = false;
        int newestIndex = -1;
        ArrayList<String> arrSwipeRecords = new ArrayList<>();


        //Set 0:00:00 Start Datetime
        String formatStr = "yyyy-MM-dd 00:00:00";
        // LocalDate.now() uses the system default time zone, so the start day follows the clock of
        // the machine.
        LocalDate now = LocalDate.now();
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(formatStr);
        String startTime = now.format(dateTimeFormatter);

        // Set 23:59:59 End Datetime
        String endTime = "2099-12-31 23:59:59";



        // At most 299 requests are sent, because the counter starts at 1 and is compared before it
        // is incremented.
        while( runtimes++ < maxtime) {
            try {

                ObjectMapper mapper = new ObjectMapper();
                ObjectNode webcmd = mapper.createObjectNode();
                webcmd.put("jsonrpc", "2.0");
                webcmd.put("method", "DownloadSwipe");

                ArrayNode params = webcmd.putArray("params");
                ObjectNode param = mapper.createObjectNode();
                param.put("ControllerSN", controllerSN);
                param.put("RecordNumberAtEveryTime", 1000);
                // GotRecordLastIndex starts at -1 and then carries the last index received, while
                // both time bounds stay the same on every page.
                param.put("GotRecordLastIndex", newestIndex);
                param.put("BeginDateTime", startTime );
                param.put("EndDateTime", endTime);


                params.add(param);
                webcmd.put("id", 3001);


                String body = webcmd.toString();

                AcsWebapi webapi = new AcsWebapi();
                // Unlike the other requests in this set, this call passes a third argument, 6000.
                String strResult = webapi.PushToWebWithjson(url, body, 6000);

                if (strResult.length() == 0) {
                    AcsWebapi.logInfo("Communication Failed!");
                    break;
                }
                else {

                    AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString() );
                    boolean bvalid = webapi.successIsTrue(strResult);

                    if (bvalid) {

                        ObjectMapper objectMapper = new ObjectMapper();

                        JsonNode jsonNode = objectMapper.readTree(strResult);

                        JsonNode result = jsonNode.get("result");
                        // A successful reply without result sends the same request again and uses
                        // up one attempt.
                        if (result == null) continue;

                        int gotnum = result.get("GetSwipeNumber").asInt();
                        if(gotnum > 0) {

                            newestIndex = result.get("LastSwipeIndex").asInt();
                            totalrecords += gotnum;
                            ArrayNode jarrRecords = result.withArray("RecordInformation");
                            for (int i = 0; i < jarrRecords.size(); i++) {
                                JsonNode rec = jarrRecords.get(i);

                                int recordtype = rec.get("RecordType").asInt();

                                String info = "";
                                info = info + String.format("Index = %d,", rec.get("RecordIndex").asInt());
                                info = info + String.format("Time = %s,", rec.get("Time").asText());
                                info = info + String.format("Description = %s,", rec.get("Description").asText());
                                info = info + String.format("CardNO = %d,", rec.get("CardNO").asLong());
                                info = info + String.format("DoorNO = %d,", rec.get("DoorNO").asInt());
                                info = info + String.format("InExit = %s,", rec.get("InExit").asText());
                                info = info + String.format("Valid = %s,", rec.get("Valid").asText());

                                if (!info.isEmpty()) {
                                    arrSwipeRecords.add(info);
                                }
                            }
                        }

                        // The end test matches the plain download: pages of 1000, 1000 and 300 end
                        // on the third, with totalrecords 2300.
                        if(gotnum < 1000) //no more record
                        {
                            op = "Downloading Swipe Finished";
                            AcsWebapi.logInfo(String.format("%d %s   NumberOfRecords= %d, IndexOfTheLastRecord = %d, data stored in arrSwipeRecords", controllerSN, op, totalrecords, newestIndex));

                            bFinished = true;
                            break;
                        }

                    } else {
                        // An unsuccessful reply stops paging with bFinished left false.
                        AcsWebapi.logInfo(String.format("%d %s  %s ",controllerSN, op, "Failed..."));
                        break;
                    }
                }
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }


    }
}
