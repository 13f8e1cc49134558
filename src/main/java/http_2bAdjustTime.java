/*
 * Sends a JSON-RPC 2.0 AdjustTime request that carries only the test controller's serial number
 * and logs the reply. No time value is put in the request. The reply is logged pretty-printed,
 * then a line with the serial, the operation name and Success or Failed as decided by
 * successIsTrue. An empty reply is logged as a communication failure, and any exception is
 * rethrown unchecked.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_2bAdjustTime {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;

        AcsWebapi.logInfo("AdjustTime");
        String op = "AdjustTime";
        try {

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "AdjustTime");

            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);


            params.add(param);
            webcmd.put("id", 1003);


            String body = webcmd.toString();

            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);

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
            // Wrapping in RuntimeException lets main do without a throws clause; the program stops
            // with the original cause attached.
            throw new RuntimeException(e);
        }

    }
}
