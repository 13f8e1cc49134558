/*
 * Fetches the time profiles stored on the test controller with one GetTimeProfiles call and logs
 * the whole reply. On success it logs how many profiles came back and prints up to the last twenty
 * of them. The request carries only the controller serial number.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_7cDownloadTimeProfiles {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;
        String op = "GetTimeProfiles";
        AcsWebapi.logInfo("GetTimeProfiles");

        try {
            ObjectMapper mapper = new ObjectMapper();

            // 创建顶层对象节点
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "GetTimeProfiles");


            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);

            params.add(param);
            webcmd.put("id", 4005);


            // The timeout is a fixed 3000 ms; unlike the privilege download, no count is read
            // first to scale it.
            int timeout = 3000;


            String body =  webcmd.toString();

            AcsWebapi webapi = new AcsWebapi();
            String  strResult = webapi.PushToWebWithjson(url, body, timeout);

            if(strResult.length() == 0){
                AcsWebapi.logInfo("Communication Failed!");
            }
            else{
                AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString());

                boolean bvalid = webapi.successIsTrue(strResult);  // 解析接收到的json 判断是否成功
                if (bvalid) {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op, "Success."));
                } else {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op, "Failed..."));
                }

                // The reply is parsed again for its result object, which is read only when success
                // was reported.
                if (bvalid) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    JsonNode jsonNode = objectMapper.readTree(strResult);
                    JsonNode result = jsonNode.get("result");
                    // GotTimeProfileNumber gates the record dump; at zero, only the count is
                    // logged.
                    int segnum = result.get("GotTimeProfileNumber").asInt();
                    AcsWebapi.logInfo("NumberOfTimeProfilesDownloaded: " + segnum);
                    if (segnum > 0) {
                        // withArray yields RecordInformation, making an empty array if the reply
                        // lacks it, so the loop then prints nothing.
                        ArrayNode arrRecords = result.withArray("RecordInformation");
                        AcsWebapi.logInfo("Show the last 20 records....");
                        int start = 0;
                        // With 25 records, start is 5 and records 5 to 24 are printed; 20 or fewer
                        // are all printed.
                        if(arrRecords.size()>20){
                            start = arrRecords.size()-20;
                        }
                        for (int i = start; i < arrRecords.size(); i++) {
                            AcsWebapi.logInfoWithTime(arrRecords.get(i).toString(), false);
                        }
                        AcsWebapi.logInfo("NumberOfTimeProfilesDownloaded: " + segnum);
                    }
                }

            }




        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
