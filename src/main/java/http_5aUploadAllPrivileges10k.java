/*
 * Builds one JSON-RPC UploadAllPrivileges request carrying 10000 card privileges for the test
 * controller. It posts the request through AcsWebapi with a timeout sized to the batch, then logs
 * the pretty-printed reply and whether it reported success. Each privilege holds one card number,
 * the same validity window, time profile 1 on all four doors and password 0, and card numbers rise
 * by one per entry. The whole body is built as a Jackson tree and serialized once.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_5aUploadAllPrivileges10k {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;
        String op = "UploadAllPrivileges";
        // Long, so the running card number goes into CardNO as a JSON integer; the cards sent run
        // from 1230001 to 1240000.
        long cardnoStart = 1230001;
        int  total = 10000;
        String startTime = "2022-05-10 00:00:00";
        String endTime = "2099-12-31 23:59:59";
        AcsWebapi.logInfo(String.format("UploadAllPrivileges %d", total));

        try {
            ObjectMapper mapper = new ObjectMapper();

            // 创建顶层对象节点
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "UploadAllPrivileges");


            ArrayNode params = webcmd.putArray("params");  // 参数列表
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);

            ArrayNode arrprivs = param.putArray("Privilege"); // 卡权限列表
            for (int i = 0; i < total; i++) {
                ObjectNode userpriv = mapper.createObjectNode();

                ArrayNode arrcard = userpriv.putArray("CardNO");
                arrcard.add(cardnoStart);

                userpriv.put("BeginDateTime", startTime);
                userpriv.put("EndDateTime", endTime);

                // 各门对应的时段ID
                userpriv.put("Door1TimeProfileID", 1);
                userpriv.put("Door2TimeProfileID", 1);
                userpriv.put("Door3TimeProfileID", 1);
                userpriv.put("Door4TimeProfileID", 1);


                userpriv.put("UserPassword", 0);
                arrprivs.add(userpriv);
                cardnoStart += 1;
            }


            // putArray already attached the Privilege array to param, so adding param here places
            // every filled entry in the body.
            params.add(param);
            webcmd.put("id", 4004);


            String body =  webcmd.toString();


            // The base timeout is 3000 ms, and at 1000 or more entries 4 ms are added per entry,
            // so 10000 entries give 3000 + 40000 = 43000 ms.
            int timeout = 3000;
            if(total>=1000){
                timeout += total*4;
                AcsWebapi.logInfo(String.format("         It takes about %d seconds. If the difference is only at cardNO, it only takes %d seconds ", ((total*4)/1000),(total/1000)));
            }
            AcsWebapi webapi = new AcsWebapi();  // 1秒大约处理 250条权限. 如果只是卡号序列化 1秒有1000张.
            String  strResult = webapi.PushToWebWithjson(url, body, timeout);

            // An empty reply string is treated as a communication failure, and nothing is parsed.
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
