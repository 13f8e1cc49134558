/*
 * Posts a RemoteOpenDoor request that names a floor through DirectToFloorNO instead of a door
 * number. It then logs the request, the reply and a success or failure line for the test
 * controller.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_12_Elevator_1bRemoteOpen_DirectReachToDesignatedFloor {
    public static void main(String [] args){
        String url = AcsWebapi.testUrl;
        int controllerSN=AcsWebapi.testControllerSN;
        AcsWebapi.logInfo("RemoteOpenDoor");
        String op="RemoteOpenDoor";
        // Sent as DirectToFloorNO; for example, 5 produces "DirectToFloorNO":5 in params.
        int floorno  = 5;
        try {
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "RemoteOpenDoor");
            ArrayNode  params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN",controllerSN);
            param.put("DirectToFloorNO",floorno);
            params.add(param);
            // The id 1001 is the same one the door-opening script uses with the same method name.
            webcmd.put("id", 1001);
            String body =webcmd.toString();

            // The body is parsed again only to pretty-print it for the log; the compact string is
            // what gets posted.
            AcsWebapi.logInfo("Send Command:\r\n"+new ObjectMapper().readTree(body).toPrettyString());
            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);
            // An empty reply skips parsing and the success check.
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
