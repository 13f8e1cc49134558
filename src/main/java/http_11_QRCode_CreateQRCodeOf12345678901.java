/*
 * Builds a JSON-RPC 2.0 CreateQRCode request for a fixed card number whose end time lies
 * validMinute minutes ahead, and posts it to the test URL through AcsWebapi. It then logs the
 * pretty-printed reply, a success or failure line and any Reason field from the result. The
 * controller serial appears only in the log lines, not in the request parameters.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class http_11_QRCode_CreateQRCodeOf12345678901 {
    public static void main(String [] args){
        String url = AcsWebapi.testUrl;
        int controllerSN=AcsWebapi.testControllerSN;
        AcsWebapi.logInfo("CreateQRCode");
        String op="CreateQRCode";
        // 12345678901 is larger than the int range, so the L suffix is needed for it to compile as
        // a long.
        long cardno = 12345678901L;
        int validMinute = 10;
        String formatStr="yyyy-MM-dd HH:mm:ss";
        // Expiry is local clock time plus validMinute; for example, 09:50:00 now gives an
        // EndDateTime of 10:00:00.
        LocalDateTime now = LocalDateTime.now();
        now = now.plusMinutes(validMinute);
        // HH is the 24-hour field, so 14:05 is sent as 14:05 rather than 02:05.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(formatStr);
        String endTime = now.format(dateTimeFormatter);

        try {

//Step1 build command
            ObjectMapper mapper = new ObjectMapper();

            //Params
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "CreateQRCode");
            //params部分
            ArrayNode  params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();

            param.put("CardNO",cardno);
            param.put("EndDateTime",endTime);
            params.add(param);
            // JSON-RPC echoes this id in its response, which lets a reply be matched to its
            // request.
            webcmd.put("id", 4003);
            String body =webcmd.toString();

//Step2 Send Command To WebAPI Server.
            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);
            // An empty reply counts as a communication failure, and the reply is then not parsed
            // at all.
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

                // The reply is parsed a second time here to reach the result node; a non-JSON
                // reply would already have thrown when it was logged above.
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode jsonNode = objectMapper.readTree(strResult);

                // A JSON-RPC error reply carries no result object, and then no Reason is logged.
                JsonNode result = jsonNode.get("result");
                if(result != null && result.has("Reason")){
                    AcsWebapi.logInfo(String.format("Reason: %s",result.get("Reason").asText()));
                }
            }
        } catch (Exception ex) {
            // Any exception, including a JSON parse failure, is rethrown unchecked, so main ends
            // with a stack trace.
            throw new RuntimeException(ex);
        }
    }

}
