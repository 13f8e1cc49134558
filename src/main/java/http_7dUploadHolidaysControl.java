/*
 * Uploads holiday settings with UploadHolidayControl: two entries in a Holiday(OffWork) array and
 * two in a NeedWork array, all sharing the same begin and end date-times. The full request body is
 * logged before sending. The reply and the success flag are then logged as in the other upload
 * requests.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_7dUploadHolidaysControl {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;
        String op = "UploadHolidayControl";

        // This is the count per array, so the request carries timesegnum*2 entries, 4 here, which
        // is the Total the start-up log reports.
        int  timesegnum = 2;

        String startTime = "2022-05-10 00:00:00";
        String endTime = "2099-12-31 23:59:00";

        AcsWebapi.logInfo(String.format("UploadHolidayControl, Total=%d ", timesegnum*2));

        try {
            ObjectMapper mapper = new ObjectMapper();

            // 创建顶层对象节点
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "UploadHolidayControl");


            ArrayNode params = webcmd.putArray("params");  // 参数列表
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);

            // The parentheses are part of the field name.
            ArrayNode arrHolidays = param.putArray("Holiday(OffWork)");
            for (int i = 0; i < timesegnum; i++) {
                ObjectNode seg = mapper.createObjectNode();
                seg.put("BeginDateTime",startTime);
                seg.put("EndDateTime",endTime);
                arrHolidays.add(seg);
            }
            // Both loops build identical entries; only the array they go into differs.
            ArrayNode arrWorkdays = param.putArray("NeedWork");
            for (int i = 0; i < timesegnum; i++) {
                ObjectNode seg = mapper.createObjectNode();
                seg.put("BeginDateTime",startTime);
                seg.put("EndDateTime",endTime);
                arrWorkdays.add(seg);
            }



            params.add(param);
            webcmd.put("id", 5001);


            String body =  webcmd.toString();
            // The compact body is logged before any reply, so it shows even when the send fails.
            AcsWebapi.logInfo(body);

            int timeout = 3000;
            // The size check uses the per-array count. A count of 2 keeps the 3000 ms base; only
            // above 10 are 200 ms per entry added, so 12 would give 5400 ms.
            if(timesegnum>10) {
                timeout += 200*timesegnum;
                AcsWebapi.logInfo(String.format("it takes about %d seconds", (timeout/1000)));
            }

            AcsWebapi webapi = new AcsWebapi();
            String  strResult = webapi.PushToWebWithjson(url, body, timeout);

            if(strResult.length() == 0){
                AcsWebapi.logInfo("Communication Failed!");
            }
            else{
                AcsWebapi.logInfo(new ObjectMapper().readTree(strResult).toPrettyString());

                boolean bvalid = webapi.successIsTrue(strResult);  // 解析接收到的json 判断是否成功
                if (bvalid) {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op, "Success."));
                } else {
                    AcsWebapi.logInfo(String.format("%d %s  %s ", controllerSN, op, "Failed..."));
                }

            }




        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
