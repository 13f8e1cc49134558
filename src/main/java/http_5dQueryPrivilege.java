/*
 * Asks the controller, with QueryPrivilege, about card 9901230001 and logs the pretty-printed
 * reply and the success flag. It then parses the reply a second time to log any Reason text from
 * its result object. Unlike the add and delete requests, the CardNO array sits directly in the
 * params object rather than inside a Privilege array.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_5dQueryPrivilege {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;
        String op = "QueryPrivilege";
        long cardno = 9901230001L;
        AcsWebapi.logInfo("QueryPrivilege");

        try {
            ObjectMapper mapper = new ObjectMapper();

            // 创建顶层对象节点
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "QueryPrivilege");

            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);


            // CardNO is an array even when it holds one card.
            ArrayNode arrcard  = param.putArray("CardNO");
            arrcard.add(cardno);

            params.add(param);
            webcmd.put("id", 4003);

            String body =  webcmd.toString();


            AcsWebapi webapi = new AcsWebapi();
            String  strResult = webapi.PushToWebWithjson(url, body);

            if(strResult.length() == 0){
                AcsWebapi.logInfo("Communication Failed!");
            }
            else{
                // readTree throws on a reply that is not valid JSON; the catch below rethrows it
                // unchecked, which ends the program.
                AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString());

                boolean bvalid = webapi.successIsTrue(strResult);  // 解析接收到的json 判断是否成功
                if (bvalid) {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op, "Success."));
                } else {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op, "Failed..."));
                }


                // Reason is logged whenever the reply's result object has it, whether success was
                // reported or not; a JSON-RPC error reply has no result object.
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode jsonNode = objectMapper.readTree(strResult);
                JsonNode result = jsonNode.get("result");
                if(result != null && result.has("Reason")){
                    // asText renders the Reason value as text whatever its JSON type, so a numeric
                    // value is logged as its digits.
                    AcsWebapi.logInfo(String.format("Reason: %s", result.get("Reason").asText()));
                }



            }




        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
