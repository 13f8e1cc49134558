/*
 * Uses a FunctionConfig request to set which floors the test controller may hold normally open. It
 * then logs the sent body, the reply and a success or failure line.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_12_Elevator_5dAllowFloorsNormalOpen {
    public static void main(String [] args){
        String url = AcsWebapi.testUrl;
        int controllerSN=AcsWebapi.testControllerSN;
        AcsWebapi.logInfo("FunctionConfig");
        String op="FunctionConfig";
        // These floors are sent in this order as AllowNormalOpenFloors; an empty array would send
        // an empty list.
        int[] floors  = {1,2,3,4,40};
        try {
            //Step1 build command
            ObjectMapper mapper = new ObjectMapper();
            //params
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "FunctionConfig");
            ArrayNode  params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN",controllerSN);
            // Each floor number is added as a JSON integer, giving [1,2,3,4,40].
            ArrayNode  arrfloors  = param.putArray("AllowNormalOpenFloors");
            for(int i=0;i<floors.length; i++){
                arrfloors.add(floors[i]);
            }
            params.add(param);
            // The id 1004 is shared with the other FunctionConfig requests.
            webcmd.put("id", 1004);
            String body =webcmd.toString();

            //Step2 Send Command To AccessSolution Windows Service .
            AcsWebapi.logInfo("Send Command:\r\n"+new ObjectMapper().readTree(body).toPrettyString());
            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);
            // An empty reply is logged as a communication failure and nothing is parsed.
            if (strResult.length() == 0) {
                AcsWebapi.logInfo("Communication Failed!");
            } else {
                //Step3  Get Result
                AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString());
                boolean bvalid = webapi.successIsTrue(strResult);
                if(bvalid) {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op,"Success."));
                }else{
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op,"Failed..."));
                }
            }

        } catch (Exception ex) {
            // Any exception is rethrown unchecked and ends main.
            throw new RuntimeException(ex);
        }
    }

}
