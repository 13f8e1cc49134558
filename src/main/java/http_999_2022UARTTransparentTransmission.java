/*
 * Sends one JSON-RPC 2.0 request that asks the controller to pass a hex byte string straight
 * through its serial port, then logs the reply. The request names the controller by serial number
 * and carries the bytes as one space-separated text field; a non-empty reply is pretty-printed and
 * then checked for success.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

// 通过控制器串口透传16进制数据包

public class http_999_2022UARTTransparentTransmission {

    public static void main(String[] args) {
        String url= AcsWebapi.testUrl;
        int ControllerSN = AcsWebapi.testControllerSN;
        String op = "SerialPortTransparentTransmission";
        AcsWebapi.logInfo(op);
        try {
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", op);
            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", ControllerSN);
            // Five seven-byte segments are joined into one string, each ending in a space except
            // the last, so the field holds them as one space-separated run.
            param.put("HexCommandPacket",
                    "7E 05 41 00 1C 58 EF " +
                            "7E 05 41 00 0B 4F EF " +
                            "7E 05 41 00 05 41 EF " +
                            "7E 05 41 00 1D 59 EF " +
                            "7E 05 41 00 1E 5A EF"
            );
            params.add(param);
            webcmd.put("id", 3002);
            String body = webcmd.toString();
            AcsWebapi webapi = new AcsWebapi();
            String strResult = webapi.PushToWebWithjson(url, body);
            // An empty reply is taken as no contact with the server; only a non-empty reply is
            // parsed and checked.
            if (strResult.length() == 0) {
                AcsWebapi.logInfo("Communication Failed!");
            } else {
                AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString());
                boolean bvalid = webapi.successIsTrue(strResult);
                if (bvalid)
                    AcsWebapi.logInfo(String.format("%d %s  %s ", ControllerSN, op, "Success."));
                else
                    AcsWebapi.logInfo(String.format("%d %s  %s ", ControllerSN, op, "Failed..."));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
