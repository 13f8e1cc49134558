/*
 * Downloads the test controller's swipe records in pages of up to 1000 through repeated
 * DownloadSwipe requests, then acknowledges them with ConfirmGotSwipe and logs the last twenty.
 * Between requests the loop carries newestIndex, the LastSwipeIndex of the latest non-empty page.
 * It is sent back as GotRecordLastIndex so that each request continues after what was already
 * received; the first request sends -1. Each record becomes one comma-separated line in
 * arrSwipeRecords. Confirmation and display run only when the loop ends on a short page; a failed
 * or unsuccessful request stops the loop without them.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;

public class http_3aDownloadRecords {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;

        AcsWebapi.logInfo("Prepare Downloading...");
        String op = "DownloadSwipe";


        // runtimes starts at 1 and is compared before its post-increment, so the body runs at most
        // 299 times, which caps one run at 299 requests.
        int maxtime = 300;
        int runtimes = 1;
        int totalrecords = 0;
        Boolean bFinished = false;
        int newestIndex = -1;
        ArrayList<String> arrSwipeRecords = new ArrayList<>();

        while( runtimes++ < maxtime) {
            try {

                ObjectMapper mapper = new ObjectMapper();
                ObjectNode webcmd = mapper.createObjectNode();
                webcmd.put("jsonrpc", "2.0");
                webcmd.put("method", "DownloadSwipe");

                ArrayNode params = webcmd.putArray("params");
                ObjectNode param = mapper.createObjectNode();
                param.put("ControllerSN", controllerSN);
                // This is the requested page size; the same 1000 is the threshold below that marks
                // the last page.
                param.put("RecordNumberAtEveryTime", 1000);
                param.put("GotRecordLastIndex", newestIndex);


                params.add(param);
                webcmd.put("id", 3001);


                String body = webcmd.toString();

                AcsWebapi webapi = new AcsWebapi();
                String strResult = webapi.PushToWebWithjson(url, body);

                // An empty reply ends the loop with bFinished still false, so nothing is confirmed
                // or shown.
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
                        // A successful reply without result sends the same request again; that
                        // attempt still counts toward the 299 limit.
                        if (result == null) continue;

                        int gotnum = result.get("GetSwipeNumber").asInt();
                        if(gotnum > 0) {

                            // newestIndex changes only on a non-empty page, so an empty final page
                            // keeps the earlier value for the confirmation.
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

                        // A page shorter than requested ends the download. With 2500 waiting
                        // records the pages hold 1000, 1000 and 500, and the third ends the loop
                        // with totalrecords 2500. With exactly 1000 left, one more request is sent
                        // and returns 0.
                        if(gotnum < 1000) //no more record
                        {
                            op = "Downloading Swipe Finished";
                            AcsWebapi.logInfo(String.format("%d %s   NumberOfRecords= %d, IndexOfTheLastRecord = %d, data stored in arrSwipeRecords", controllerSN, op, totalrecords, newestIndex));

                            bFinished = true;
                            break;
                        }

                    } else {
                        // An unsuccessful reply stops the loop without setting bFinished.
                        AcsWebapi.logInfo(String.format("%d %s  %s ",controllerSN, op, "Failed..."));
                        break;
                    }
                }
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        if (bFinished) //After Downloading finished
        {

            // Confirmation is skipped while newestIndex is -1 or 0, for example when the very
            // first page came back empty.
            if(newestIndex > 0) //confirm gotcha
            {
                try {

                    ObjectMapper mapper = new ObjectMapper();
                    ObjectNode webcmd = mapper.createObjectNode();
                    webcmd.put("jsonrpc", "2.0");
                    webcmd.put("method", "ConfirmGotSwipe");

                    ArrayNode params = webcmd.putArray("params");
                    ObjectNode param = mapper.createObjectNode();
                    param.put("ControllerSN", controllerSN);
                    // The confirmation sends back the LastSwipeIndex of the last non-empty page.
                    param.put("LastSwipeIndex", newestIndex);

                    params.add(param);
                    webcmd.put("id", 3002);

                    String body = webcmd.toString();

                    AcsWebapi webapi = new AcsWebapi();
                    String strResult = webapi.PushToWebWithjson(url, body);

                    if (strResult.length() == 0) {
                        AcsWebapi.logInfo("Communication Failed!");
                    }
                    else {

                        AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString() );
                        boolean bvalid = webapi.successIsTrue(strResult);
                        // op is relabelled so that the result line names the confirmation step
                        // instead of the download.
                        op = "Download, Confirm the Downloaded Records";
                        if (bvalid) {
                            AcsWebapi.logInfo(String.format("%d %s  %s ",controllerSN, op, "Success."));
                        } else {
                            AcsWebapi.logInfo(String.format("%d %s  %s ",controllerSN, op, "Failed..."));
                        }

                    }
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }

            AcsWebapi.logInfo("Show the last 20 records....");
            int start = 0;
            if (arrSwipeRecords.size() > 20)
                start = arrSwipeRecords.size() - 20;

            for (int i = start; i < arrSwipeRecords.size(); i++) {
                AcsWebapi.logInfoWithTime(arrSwipeRecords.get(i), false);
            }
        }
    }
}
