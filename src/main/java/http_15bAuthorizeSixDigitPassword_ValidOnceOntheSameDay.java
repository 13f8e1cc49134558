/*
 * Grants card number 123456 a privilege through AddEditPrivilege, optionally limited to the
 * current calendar day and to one use. Two flags shape the request: chkOnlyforTheSameDay replaces
 * the long validity window with today's start and end, and chkOnlyOnce adds OnlyOnce Enabled. The
 * request, the reply and a success or failure line are logged.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;

public class http_15bAuthorizeSixDigitPassword_ValidOnceOntheSameDay {
    public static void main(String [] args){

        String url = AcsWebapi.testUrl;
        int controllerSN=AcsWebapi.testControllerSN;
        String op = "AddEditPrivilege";
        // Six digits, matching the six-digit password function that the log line below asks to
        // enable first.
        long cardno = 123456;
        String startTime = "2022-05-10 00:00:00";
        String endTime = "2099-12-31 23:59:59";
        boolean chkOnlyforTheSameDay = true;
        // When this is false, the OnlyOnce key is left out of the entry entirely rather than being
        // sent as disabled.
        boolean chkOnlyOnce = true;

        if(chkOnlyforTheSameDay) {
            // The digits and colons in these patterns are not pattern letters, so they are copied
            // as written: on a date D the window becomes D 00:00:00 to D 23:59:59.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
            startTime= sdf.format(new Date());
            sdf = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
            endTime = sdf.format(new Date());
        }

        AcsWebapi.logInfo("AddEditPrivileges  [Please enable SixDigitPasswordAsCardNO function in advance]");
        try {
            //Step1 build command
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode webcmd = mapper.createObjectNode();
            webcmd.put("jsonrpc", "2.0");
            webcmd.put("method", "AddEditPrivilege");
            ArrayNode params = webcmd.putArray("params");
            ObjectNode param = mapper.createObjectNode();
            param.put("ControllerSN",controllerSN);
            //customize is a array
            ArrayNode  arrprivs = param.putArray("Privilege");
            ObjectNode userpriv = mapper.createObjectNode();

            //custom cardno
            ArrayNode  arrcard = userpriv.putArray("CardNO");
            arrcard.add(cardno);
            userpriv.put("BeginDateTime", startTime);
            userpriv.put("EndDateTime",endTime);
            // All four door time profiles are set to 1, unlike the elevator scripts, which set
            // only door 1.
            userpriv.put("Door1TimeProfileID",1);
            userpriv.put("Door2TimeProfileID",1);
            userpriv.put("Door3TimeProfileID",1);
            userpriv.put("Door4TimeProfileID",1);
            //Set for one-time access only
            if(chkOnlyOnce) {
                // The flag is sent as the string "Enabled"; no other value is ever written.
                userpriv.put("OnlyOnce","Enabled");  //一次性有效
            }

            arrprivs.add(userpriv);
            params.add(param);
            webcmd.put("id", 4001);
            String body =webcmd.toString();

//Step2 Send Command To WebAPI Server.
            AcsWebapi webapi = new AcsWebapi();
            // Logged before posting, so the request is visible even if communication fails.
            AcsWebapi.logInfo("Send Command:\r\n"+new ObjectMapper().readTree(body).toPrettyString());
            String strResult = webapi.PushToWebWithjson(url, body);
            // An empty reply is reported and nothing is parsed.
            if (strResult.length() == 0) {
                AcsWebapi.logInfo("Communication Failed!");
            } else {
//Step3 Get Result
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
