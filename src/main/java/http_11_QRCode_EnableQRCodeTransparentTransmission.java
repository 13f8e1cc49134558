/*
 * Sends a JSON-RPC FunctionConfig request that sets QRCodeTransparentTransmission to Enabled on
 * the test controller. The request body is logged before it is posted, and the reply and a success
 * or failure line are logged afterwards.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_11_QRCode_EnableQRCodeTransparentTransmission {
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
            // The setting is sent as the string "Enabled", not as a JSON boolean.
            param.put("QRCodeTransparentTransmission","Enabled");
            params.add(param);
            // The id 1004 is the same one the other FunctionConfig scripts use; each run sends one
            // request, so the fixed id does not clash.
            webcmd.put("id", 1004);
            String body =webcmd.toString();

            //Step2 Send Command To AccessSolution Windows Service .
            AcsWebapi.logInfo("Send Command:\r\n"+new ObjectMapper().readTree(body).toPrettyString());
            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);
            // On an empty reply nothing is parsed, and neither the success line nor the failure
            // line is logged.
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
            // Parse or transport exceptions are wrapped unchecked and end the program.
            throw new RuntimeException(ex);
        }
    }

}
