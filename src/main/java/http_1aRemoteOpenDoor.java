/*
 * Opens door 1 of the test controller remotely. It builds a JSON-RPC RemoteOpenDoor request with
 * ControllerSN and DoorNO, posts it through AcsWebapi, and logs the reply and a success or failure
 * line. Unlike most of the other scripts, it does not log the outgoing body.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_1aRemoteOpenDoor {

    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN=AcsWebapi.testControllerSN;
        AcsWebapi.logInfo("RemoteOpenDoor");
        String op="RemoteOpenDoor";
        int doorno = 1; //打开控制器的第1门，WebAPI中控制器的门编号就是从1开始，最大到4 。
        try {
            //Step1 build command
             ObjectMapper mapper = new ObjectMapper();
             ObjectNode webcmd = mapper.createObjectNode();
             webcmd.put("jsonrpc", "2.0");
             webcmd.put("method", "RemoteOpenDoor");
             ArrayNode  params = webcmd.putArray("params");
             ObjectNode param = mapper.createObjectNode();
             param.put("ControllerSN",controllerSN);
             // Sent as DoorNO; for example, doorno 2 would produce "DoorNO":2.
             param.put("DoorNO",doorno);
             params.add(param);
             // The id 1001 is echoed back in the JSON-RPC reply.
             webcmd.put("id", 1001);
             String body =webcmd.toString();

            //Step2 Send Command To WebAPI Server.
            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);
            // An empty reply skips parsing and the success check.
            if (strResult.length() == 0) {
                AcsWebapi.logInfo("Communication Failed!");
            } else {
                //Step3  Get Result
                AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString());
                // The success or failure line is logged only when a non-empty reply arrived.
                boolean bvalid = webapi.successIsTrue(strResult);
                if(bvalid) {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op,"Success."));
                }else{
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op,"Failed..."));
                }
            }
        } catch (Exception ex) {
            // Wraps any exception unchecked, so main ends with a stack trace.
            throw new RuntimeException(ex);
        }
    }

}
