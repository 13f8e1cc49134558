/*
 * Builds a single UploadAllPrivileges request that holds total privilege entries for consecutive
 * card numbers. Each entry shares the same validity window, door 1 time profile and floor list.
 * The request is posted with a timeout scaled to the entry count, and the reply and outcome are
 * logged.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_12_Elevator_5aUploadAllPrivileges10k {
    public static void main(String [] args){
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;
        String op = "UploadAllPrivileges";
        // This is the first card number; entry i gets cardnoStart + i, so 10000 entries cover
        // 1230001 through 1240000.
        long cardnoStart = 1230001L;
        int total = 10000;
        String startTime = "2022-05-10 00:00:00";
        String endTime = "2099-12-31 23:59:59";
        AcsWebapi.logInfo(String.format("UploadAllPrivileges %d", total));
        try {
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "UploadAllPrivileges");
            ArrayNode  params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN",controllerSN);
            //Privilege
            ArrayNode  arrprivs = param.putArray("Privilege");
            // Every entry gets the same five floors, copied one element at a time into its own
            // AllowFloorsNO array.
            int[] floors  = {1,2,3,4,40};
            for(int i=0; i< total;i++) {
                ObjectNode userpriv = mapper.createObjectNode();
                //CardNO
                ArrayNode arrcard = userpriv.putArray("CardNO");
                // CardNO is a one-element array per entry, and it holds the current number before
                // the increment below.
                arrcard.add(cardnoStart);

                userpriv.put("BeginDateTime", startTime);
                userpriv.put("EndDateTime", endTime);
                userpriv.put("Door1TimeProfileID", 1);

                ArrayNode arrfloors = userpriv.putArray("AllowFloorsNO");
                for (int j = 0; j < floors.length; j++) {
                    arrfloors.add(floors[j]);
                }

                //密码login有效
                userpriv.put("UserPassword", 0);
                arrprivs.add(userpriv);
                cardnoStart += 1;
            }
            params.add(param);
            webcmd.put("id", 4004);
            // All entries are serialized into one string in memory before sending.
            String body =webcmd.toString();

            // The base timeout is 3000; at 1000 entries or more it grows by 4 per entry, so 10000
            // entries give 10000*4+3000 = 43000.
            int timeout=3000;
            if(total>=1000){
                timeout = total*4+timeout;
                // Integer division, so for 10000 entries this logs estimates of 40 and 10 seconds.
                AcsWebapi.logInfo(String.format("         It takes about %d seconds. If the difference is only at cardNO, it only takes %d seconds ",total*4/1000,total/1000));
            }

            AcsWebapi webapi = new AcsWebapi();
            // The three-argument overload carries the enlarged timeout; the other scripts use the
            // two-argument form.
            String strResult = webapi.PushToWebWithjson(url, body,timeout);
            if (strResult.length() == 0) {
                AcsWebapi.logInfo("Communication Failed!");
            } else {
                AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString());
                boolean bvalid = webapi.successIsTrue(strResult);
                if(bvalid) {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op,"Success."));
                }else{
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op,"Failed..."));
                }
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

}
