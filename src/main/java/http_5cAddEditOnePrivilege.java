/*
 * Sends a single-entry AddEditPrivilege JSON-RPC request that grants card 9901230001 all four
 * doors under time profile 1 for the given validity window, then logs the reply and the success
 * flag. The request has the same shape as the bulk upload: params holds one object with
 * ControllerSN and a Privilege array, here with one element whose CardNO is itself an array.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_5cAddEditOnePrivilege {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;
        String op = "AddEditPrivilege";
        // The L suffix is required because this number is outside the int range.
        long cardno = 9901230001L;
        String startTime = "2022-05-10 00:00:00";
        String endTime = "2099-12-31 23:59:59";
        AcsWebapi.logInfo("AddEditPrivileges");

        try {
            ObjectMapper mapper = new ObjectMapper();

            // 创建顶层对象节点
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "AddEditPrivilege");

            ArrayNode params = webcmd.putArray("params");  // 参数列表
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);

            ArrayNode arrprivs = param.putArray("Privilege"); // 权限列表
            ObjectNode userpriv = mapper.createObjectNode();

            ArrayNode arrcard = userpriv.putArray("CardNO");
            arrcard.add(cardno);

            userpriv.put("BeginDateTime", startTime);
            userpriv.put("EndDateTime", endTime);

            userpriv.put("Door1TimeProfileID", 1);
            userpriv.put("Door2TimeProfileID", 1);
            userpriv.put("Door3TimeProfileID", 1);
            userpriv.put("Door4TimeProfileID", 1);

            userpriv.put("UserPassword", 0);
            arrprivs.add(userpriv);

            params.add(param);
            webcmd.put("id", 4001);

            String body =  webcmd.toString();


            AcsWebapi webapi = new AcsWebapi();
            // This call passes no timeout argument, unlike the bulk uploads, which size their own.
            String  strResult = webapi.PushToWebWithjson(url, body);

            // An empty reply means no answer came back. Otherwise the reply is pretty-printed
            // before the success check, so it is logged even when the check fails.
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

            }




        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
