/*
 * Sends one AddEditPrivilege request for a single card. The privilege gives a fixed validity
 * window, door 1 time profile 1 and five allowed floors. The reply and a success or failure line
 * are then logged. The entry has the same shape as one element of the bulk upload's Privilege
 * array.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_12_Elevator_5cAddEditOnePrivilege {
    public static void main(String [] args){
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;
        String op = "AddEditPrivilege";
        // This int literal is widened to long; it fits within int range, so no L suffix is needed.
        long cardno = 466087601;  //卡号
        // Copied in order into AllowFloorsNO, so the request lists floors 1, 2, 3, 4 and 40.
        int[] floors = {1,2,3,4,40};
        String startTime = "2022-05-10 00:00:00";
        String endTime = "2099-12-31 23:59:59";
        AcsWebapi.logInfo("AddEditPrivilege");
        try {

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "AddEditPrivilege");

            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);
            //Privilege
            ArrayNode arrprivs = param.putArray("Privilege");
            ObjectNode userpriv = mapper.createObjectNode();
            //CardNO
            ArrayNode arrcard = userpriv.putArray("CardNO");
            // CardNO is sent as an array even when it holds a single card.
            arrcard.add(cardno);

            userpriv.put("BeginDateTime", startTime);
            userpriv.put("EndDateTime", endTime);
            userpriv.put("Door1TimeProfileID", 1);

            ArrayNode arrfloors = userpriv.putArray("AllowFloorsNO");
            for (int i = 0; i < floors.length; i++) {
                arrfloors.add(floors[i]);
            }
            //联合认证时，代表的备注
            userpriv.put("UserPassword", 0);
            // Only one entry is added, so the Privilege array has length one.
            arrprivs.add(userpriv);


            params.add(param);
            webcmd.put("id", 4001);
            String body = webcmd.toString();

            AcsWebapi webapi = new AcsWebapi();
            // The two-argument overload is used here, so no timeout is passed, unlike the bulk
            // upload.
            String strResult = webapi.PushToWebWithjson(url, body);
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
