/*
 * Uploads a test batch of ten time profiles with UploadAllTimeProfiles and logs the reply and its
 * success flag. A loop builds each profile with the same date range and all seven weekdays
 * enabled. Each profile has two daily time zones, a third left at 00:00 to 00:00, and
 * NextLinkedTimeProfileID 0. The loop's start and count set the profile IDs, and the log line
 * states that IDs 2 to 254 are accepted.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class http_7aUploadAllTimeProfilesTest10Unit {
    public static void main(String[] args) {
        String url = AcsWebapi.testUrl;
        int controllerSN = AcsWebapi.testControllerSN;
        String op = "UploadAllTimeProfiles";

        // This is the number of profiles to send. They take consecutive IDs starting at 2, so 10
        // gives IDs 2 through 11.
        int  timesegnum = 10;

        // These are date-only strings, unlike the date-time strings used by the privilege
        // requests.
        String startTime = "2022-05-10";
        String endTime = "2099-12-31";

        AcsWebapi.logInfo(String.format("UploadAllTimeProfiles Test %d Units", timesegnum));
        AcsWebapi.logInfo("         Allow Upload 253 TimeProfiles (2-254): ");

        try {
            ObjectMapper mapper = new ObjectMapper();

            // 创建顶层对象节点
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "UploadAllTimeProfiles");


            ArrayNode params = webcmd.putArray("params");  // 参数列表
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN", controllerSN);

            ArrayNode arrSegs = param.putArray("TimeProfile"); // 段列表


            for (int i = 2; i < timesegnum + 2; i++) {
                ObjectNode seg = mapper.createObjectNode();

                seg.put("TimeProfileID",i);
                seg.put("BeginDate",startTime);
                seg.put("EndDate",endTime);


                // 星期几
                seg.put("Mon",1);
                seg.put("Tue",1);
                seg.put("Wed",1);
                seg.put("Thu",1);
                seg.put("Fri",1);
                seg.put("Sat",1);
                seg.put("Sun",1);

                // 三个时区的起止时间
                seg.put("TimeZone1BeginTime","08:30");
                seg.put("TimeZone1EndTime","12:00");
                seg.put("TimeZone2BeginTime","14:00");
                seg.put("TimeZone2EndTime","17:30");
                seg.put("TimeZone3BeginTime","00:00");
                seg.put("TimeZone3EndTime","00:00");

                seg.put("NextLinkedTimeProfileID",0);


                arrSegs.add(seg);

            }


            params.add(param);
            webcmd.put("id", 5001);


            String body =  webcmd.toString();


            // The timeout grows only above ten profiles, by 200 ms each. With the count of 10 used
            // here it stays at 3000 ms, while 50 would give 13000 ms.
            int timeout = 3000;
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
                // The raw reply is pretty-printed before the success test, so it is logged
                // whatever the outcome.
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
