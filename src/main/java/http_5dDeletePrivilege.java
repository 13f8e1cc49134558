/*
 * Sends a DeletePrivilege JSON-RPC request naming card 9901230001, then logs the reply and whether
 * it reported success. The Privilege array holds one object with only a CardNO array and no dates
 * or door profiles, so the card number alone selects the entry.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_5dDeletePrivilege {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;

        String op = "DeletePrivilege";
        // This is the same card used by the add and query requests, so the three can act on one
        // entry.
        long cardno = 9901230001L;

        AcsWebapi.logInfo("DeletePrivilege");

        try {
            ObjectMapper mapper = new ObjectMapper();

            // 创建顶层对象节点
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "DeletePrivilege");

            ArrayNode params = webcmd.putArray("params");  // 参数列表
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);

            ArrayNode arrprivs = param.putArray("Privilege"); // 权限列表

            ObjectNode userpriv = mapper.createObjectNode();

            ArrayNode arrcard = userpriv.putArray("CardNO");
            arrcard.add(cardno);

            // param is added before the privilege goes into its array. The order does not matter
            // because Jackson holds the nodes by reference, so the entry still appears when the
            // tree is serialized.
            params.add(param);
            arrprivs.add(userpriv);

            webcmd.put("id", 4002);

            String body =  webcmd.toString();


            AcsWebapi webapi = new AcsWebapi();
            String  strResult = webapi.PushToWebWithjson(url, body);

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
