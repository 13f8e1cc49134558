/*
 * Sends the same SetDoorControlMode request as the OnLine program, but with mode NormalOpen, still
 * for door 1 and with delay 3, and logs the reply. The body is a JSON-RPC 2.0 envelope whose one
 * params object holds ControllerSN, DoorNO, DoorControlMode and OpenDelay(seconds). The reply is
 * logged pretty-printed, then a Success or Failed line decided by successIsTrue. An empty reply is
 * logged as a communication failure, and any exception is rethrown unchecked.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_4bSetDoorControlModeAsNormalOpen {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;

        AcsWebapi.logInfo("SetDoorControlMode");
        String op = "SetDoorControlMode";
        int doorno = 1;
        // Only this value differs from the OnLine program; the delay of 3 is still sent with it.
        String doorMode = "NormalOpen";
        int doordelay = 3;
        try {

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "SetDoorControlMode");
            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);
            param.put("DoorNO", doorno);
            param.put("DoorControlMode", doorMode);
            param.put("OpenDelay(seconds)", doordelay);

            params.add(param);
            webcmd.put("id", 1004);


            String body = webcmd.toString();
            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);

            // An empty string from PushToWebWithjson means no reply arrived, so it is not parsed.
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

            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
