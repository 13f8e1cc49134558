/*
 * Sends ConfirmGotSwipe with LastSwipeIndex 0 for the test controller. It uses the same method and
 * id 3002 that the download program sends to acknowledge records, but with 0 in place of the last
 * downloaded index. The reply is logged pretty-printed, then a Restore Swipes success or failure
 * line decided by successIsTrue. An empty reply is logged as a communication failure, and any
 * exception is rethrown unchecked.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_3bRestoreTheDownloadedRecords {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;

        AcsWebapi.logInfo("Restore Swipes");
        String op = "Restore Swipes";
        try {

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "ConfirmGotSwipe");

            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);
            param.put("LastSwipeIndex", 0);



            params.add(param);
            webcmd.put("id", 3002);


            String body = webcmd.toString();

            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);

            // Nothing is parsed when PushToWebWithjson returns an empty string.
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
