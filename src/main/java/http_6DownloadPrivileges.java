/*
 * Downloads every privilege stored on the test controller in two JSON-RPC calls. GetPrivilegeTotal
 * first reads the count into privilegenum. That count decides whether the second call is made and
 * also sizes its timeout. GetPrivilege then fetches the records, and the program logs how many
 * arrived and prints the last twenty. op is switched between the two method names so each success
 * or failure line names the call that produced it.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_6DownloadPrivileges {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;
        String strResult;
        boolean bvalid = false;
        // -1 marks that no total was obtained. It stays -1 on an empty reply or an unsuccessful
        // one, and the download is then skipped.
        int privilegenum = -1;
        String op = "GetPrivilege";
        AcsWebapi.logInfo("GetPrivilege");

        try {
            op = "GetPrivilegeTotal";
            ObjectMapper mapper = new ObjectMapper();

            // 创建顶层对象节点
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "GetPrivilegeTotal");

            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);

            params.add(param);
            webcmd.put("id", 4003);

            String body = webcmd.toString();
            AcsWebapi webapi = new AcsWebapi();
            strResult = webapi.PushToWebWithjson(url, body);

            if (strResult.length() == 0) {
                AcsWebapi.logInfo("Communication Failed!");
            } else {
                bvalid = webapi.successIsTrue(strResult);
                if (bvalid) {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op, "Success."));
                } else {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op, "Failed..."));
                }
                if (bvalid) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    JsonNode jsonNode = objectMapper.readTree(strResult);
                    JsonNode result = jsonNode.get("result");
                    // asInt turns the PrivilegeTotal field into an int; for example, a reply with
                    // PrivilegeTotal 1500 sets privilegenum to 1500.
                    privilegenum = result.get("PrivilegeTotal").asInt();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // A negative count ends the run after the failure already logged above. Zero logs the
        // total and ends without downloading.
        if (privilegenum < 0) {
            return;
        } else if (privilegenum == 0) {
            AcsWebapi.logInfo("TotalOfPrivileges: 0");
            return;
        }

        AcsWebapi.logInfo("TotalOfPrivileges: " + privilegenum);
        op = "GetPrivilege";

        try {
            ObjectMapper mapper = new ObjectMapper();

            // 创建对象和数组节点
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "GetPrivilege");

            ArrayNode params = webcmd.putArray("params");  // 参数列表
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);

            params.add(param);
            webcmd.put("id", 4005);

            // 超时时间准备
            int timeout = 3000;
            // Counts below 600 keep the 3000 ms base. From 600 on, 5 ms are added per record, so
            // 1500 records give 3000 + 7500 = 10500 ms and the log says about 7 seconds.
            if (privilegenum >= 600) {
                timeout += privilegenum * 5; // 约每秒处理200张卡
                AcsWebapi.logInfo(String.format("it takes about %d seconds", ((privilegenum * 5) / 1000)));
            }
            String body = webcmd.toString();

            // 发送 HTTP 请求
            AcsWebapi webapi = new AcsWebapi();
            strResult = webapi.PushToWebWithjson(url, body, timeout);

            if (strResult.length() == 0) {
                AcsWebapi.logInfo("Communication Failed!");
            } else {
                bvalid = webapi.successIsTrue(strResult);
                if (bvalid) {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op, "Success."));
                } else {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op, "Failed..."));
                }
                if (bvalid) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    JsonNode jsonNode = objectMapper.readTree(strResult);
                    JsonNode result = jsonNode.get("result");
                    int privnum = result.get("GotPrivilegeNumber").asInt();
                    AcsWebapi.logInfo("NumberOfPrivilegesDownloaded: " + privnum);
                    if (privnum > 0) {
                        // withArray returns the RecordInformation array, creating an empty one if
                        // the reply lacks it, in which case the loop prints nothing.
                        ArrayNode arrRecords = result.withArray("RecordInformation");
                        AcsWebapi.logInfo("Show the last 20 records....");
                        int start = 0;
                        // Only the tail is printed. With 35 records, start becomes 15 and records
                        // 15 through 34 are logged; with 20 or fewer, all are shown.
                        if(arrRecords.size()>20){
                            start = arrRecords.size()-20;
                        }
                        for (int i = start; i < arrRecords.size(); i++) {
                            AcsWebapi.logInfoWithTime(arrRecords.get(i).toString(), false);
                        }
                        AcsWebapi.logInfo("NumberOfPrivilegesDownloaded: " + privnum);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
