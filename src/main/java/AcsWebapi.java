/*
 * Examples send JSON-RPC commands through these helpers: PushToWebWithjson posts a body to an
 * address and returns the reply text, and successIsTrue then reads result.Success from that text.
 * Any failure on the way yields an empty reply, which successIsTrue reads as false, so a missing
 * server, a time-out, an HTTP error and a refused command all end as a failed command. The public,
 * non-final statics testUrl and testControllerSN are the shared state that callers, the tests
 * among them, may reassign. Logging goes to standard output with a millisecond timestamp.
 */
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared by every example: the WebAPI server's address, the controller addressed, logging, the
 * HTTP POST of a JSON-RPC command and the success check of its reply.
 */
public class AcsWebapi {
    // Set these to your own WebAPI server and controller.
    public static String testUrl = "http://localhost:61080/";
    public static int testControllerSN = 423145678;

    public static void logInfoWithTime(String info, boolean withTime) {
        if (withTime) {
            // A new SimpleDateFormat is made on each call because that class is not thread-safe,
            // and logging can come from more than one thread at a time.
            info = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + info;
        }
        System.out.println(info);
    }

    public static void logInfo(String info) {
        logInfoWithTime(info, true);
    }

    public static void logInfoInJson(String json) throws JsonProcessingException {
        // Throws JsonProcessingException when the text is not JSON, so only JSON replies should be
        // passed here.
        logInfo(new ObjectMapper().readTree(json).toPrettyString());
    }

    public String PushToWebWithjson(String url, String body) {
        // The 3000 ms default is applied separately to connecting and to reading, so a single call
        // can take up to about six seconds before it gives up.
        return PushToWebWithjson(url, body, 3000);
    }

    /** POSTs body to url and returns the reply, or "" when there is none (no server, time-out, HTTP error). */
    public String PushToWebWithjson(String url, String body, int timeout) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200 returns "" without reading the body, so an HTTP error
            // looks the same to callers as no server at all.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server names in its Content-Type.
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Catches a malformed URL, a refused connection and time-outs alike, and turns each
            // into the empty reply.
            return "";
        }
    }

    public boolean successIsTrue(String strResult) {
        try {
            // For an empty or non-JSON reply, parsing either fails or finds no result member, so
            // the method returns false in both cases.
            JsonNode result = new ObjectMapper().readTree(strResult).get("result");
            // booleanValue is false for anything but a JSON boolean: a missing Success member, or
            // the text "true", both count as failure. A reply with only an error member and no
            // result also gives false.
            return result != null && result.path("Success").booleanValue();
        } catch (Exception e) {
            return false;
        }
    }
}
