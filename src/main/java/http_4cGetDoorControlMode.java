/*
 * Asks the test controller for its door control parameters with GetDoorControlParameter, sending
 * only ControllerSN, and logs both the request and the reply. Unlike the programs that set the
 * mode, it logs the outgoing body pretty-printed before posting it. The reply is logged
 * pretty-printed and judged by successIsTrue for the Success or Failed line; its door fields are
 * not extracted.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_4cGetDoorControlMode {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;

        AcsWebapi.logInfo("GetDoorControlParameter");
        String op = "GetDoorControlParameter";

        try {

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "GetDoorControlParameter");

            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);



            params.add(param);
            webcmd.put("id", 1004);


            String body = webcmd.toString();

            // The compact body is parsed back into a tree only to print it indented; the string
            // that is sent does not change.
            AcsWebapi.logInfo("Send Command:\r\n" + new ObjectMapper().readTree(body).toPrettyString() );
            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);

            // An empty reply is reported as a communication failure and not parsed.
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
