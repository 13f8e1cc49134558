/*
 * Sends one JSON-RPC 2.0 QueryControllerStatus request for the test controller set in AcsWebapi
 * and logs the reply. The request is built as a Jackson tree, turned into a compact string and
 * posted through PushToWebWithjson. The returned text is parsed again with Jackson each time it is
 * used. The log first shows the whole reply pretty-printed, then a success or failure line, and on
 * success a summary of the controller clock, the door states and its recent records. Any
 * exception, including a reply that is not valid JSON, is rethrown unchecked and ends the program.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_2aQueryControllerStatus {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;

        AcsWebapi.logInfo("QueryControllerStatus");
        // op only labels the result lines logged below; it is never sent.
        String op = "QueryControllerStatus";
        try {

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "QueryControllerStatus");

            // params is an array holding a single object, so the body reads
            // {"jsonrpc":"2.0","method":"QueryControllerStatus","params":[{"ControllerSN":n}],"id":1002}.
            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);

            params.add(param);
            webcmd.put("id", 1002);


            String body = webcmd.toString();

            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);

            // An empty string from PushToWebWithjson is treated as a transport failure, and
            // nothing is parsed in that case.
            if (strResult.length() == 0) {
                AcsWebapi.logInfo("Communication Failed!");
            }
            else {

                AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString() );
                boolean bvalid = webapi.successIsTrue(strResult);
                if (bvalid) {
                    AcsWebapi.logInfo(String.format("%d %s  %s ",controllerSN, op, "Success."));
                } else {
                    AcsWebapi.logInfo(String.format("%d %s  %s ",controllerSN, op, "Failed..."));
                }

                // Door details are read only after successIsTrue accepts the reply; a reply
                // without a result member is skipped without a message.
                if (bvalid) {
                    ObjectMapper objectMapper = new ObjectMapper();

                    JsonNode jsonNode = objectMapper.readTree(strResult);
                    JsonNode result = jsonNode.get("result");

                    if (result != null){
                        JsonNode jcontrollerInfo = result.get("ControllerInformation");

                        String info = "";

                        info += String.format("ControllerTime = %s\r\n", jcontrollerInfo.get("Time").asText());
                        info += String.format("Door 1# Status = %s\r\n", jcontrollerInfo.get("Door1#").asText() );
                        // The number of door lines depends only on the serial number: 123000000
                        // gives door 1 only, 223000000 adds door 2, and 423000000 passes both
                        // tests and adds doors 2, 3 and 4.
                        if (controllerSN > 200000000 ) {
                            info += String.format("Door 2# Status = %s\r\n", jcontrollerInfo.get("Door2#").asText());
                        }

                        if (controllerSN > 400000000) {
                            info += String.format("Door 3# Status = %s\r\n", jcontrollerInfo.get("Door3#").asText());
                            info += String.format("Door 4# Status = %s\r\n", jcontrollerInfo.get("Door4#").asText());
                        }

                        AcsWebapi.logInfo(info);

                        // withArray returns the LastSixRecords array, or an empty one when that
                        // field is absent, in which case the loop logs nothing.
                        ArrayNode arrDoor = jcontrollerInfo.withArray("LastSixRecords");

                        for(int i = 0; i < arrDoor.size(); i++)
                        {
                            JsonNode rec = arrDoor.get(i);

                            int recordtype = rec.get("RecordType").asInt();

                            info = "";
                            // Only the entry at index 0 gets the latest-record heading; later
                            // entries are logged without it.
                            if (i==0)
                                info += "The latest record\r\n";
                            info += String.format("Index = %d\r\n", rec.get("RecordIndex").asInt() );
                            info += String.format("Time = %s\r\n", rec.get("Time").asText());
                            info += String.format("Description = %s\r\n",rec.get("Description").asText());
                            // CardNO is read with asLong rather than asInt and formatted with %d.
                            info += String.format("CardNO = %d\r\n", rec.get("CardNO").asLong());
                            info += String.format("DoorNO = %d\r\n", rec.get("DoorNO").asInt());
                            info += String.format("InExit = %s\r\n", rec.get("InExit").asText());
                            info += String.format("Valid = %s\r\n", rec.get("Valid").asText() );

                            if (!info.isEmpty()) {
                                AcsWebapi.logInfo(info);
                            }

                        }
                    }
                }
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }



    }
}
