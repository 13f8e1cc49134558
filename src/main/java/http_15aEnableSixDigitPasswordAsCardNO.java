/*
 * Turns on the Input6DigitsPasswordAsCardNO function of the test controller with a FunctionConfig
 * request. It logs the request and the reply, then reports success or failure. The same-day
 * password script asks in its log for this function to be enabled first.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_15aEnableSixDigitPasswordAsCardNO {
    public static void main(String [] args){
        String url = AcsWebapi.testUrl;
        int controllerSN=AcsWebapi.testControllerSN;
        AcsWebapi.logInfo("FunctionConfig");
        String op="FunctionConfig";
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
            // The value is the string "Enabled", not a boolean.
            param.put("Input6DigitsPasswordAsCardNO","Enabled");
            params.add(param);
            // The id 1004 matches the other FunctionConfig requests.
            webcmd.put("id", 1004);
            String body =webcmd.toString();

//Step2 Send Command To AccessSolution Windows Service .
            AcsWebapi.logInfo("Send Command:\r\n"+new ObjectMapper().readTree(body).toPrettyString());
            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);
            // On an empty reply the request is logged but no result is parsed.
            if (strResult.length() == 0) {
                AcsWebapi.logInfo("Communication Failed!");
            } else {
//Step3  Get Result
                AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString());
                // The outcome line depends only on successIsTrue and is independent of any Reason
                // field.
                boolean bvalid = webapi.successIsTrue(strResult);
                if(bvalid) {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op,"Success."));
                }else{
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op,"Failed..."));
                }
            }

        } catch (Exception ex) {
            // Exceptions end the program as an unchecked wrapper.
            throw new RuntimeException(ex);
        }
    }

}
