/*
 * Checks the QR code, elevator, six-digit password and serial-port examples against WebApiStandIn,
 * on a fresh controller for each test. One test swaps in its own HTTP server that answers every
 * request with a JSON-RPC error, to show that the examples report such a reply as a failure. That
 * test restores the shared testUrl and stops its server in a finally block.
 */
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertTrue;

class QrCodeElevatorAndSerialPortTest {
    @BeforeEach
    void newController() throws Exception {
        Examples.newController();
    }

    @Test
    void enableQrCodeTransparentTransmission() throws Exception {
        assertTrue(Examples.run(http_11_QRCode_EnableQRCodeTransparentTransmission::main).contains("FunctionConfig  Success."));
    }

    @Test
    void createQrCode() throws Exception {
        String log = Examples.run(http_11_QRCode_CreateQRCodeOf12345678901::main);
        // A success must also carry the QRCode member, which the example prints as pretty JSON.
        assertTrue(log.contains("CreateQRCode  Success.") && log.contains("\"QRCode\" : \""), log);
    }

    @Test
    void aJsonRpcErrorReplyIsReportedAsAFailure() throws Exception {
        // A rejected request is answered with an error member and no result.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every path gets status 200 with an error member and no result, so the reply arrives but
        // successIsTrue finds no result and returns false.
        server.createContext("/", exchange -> {
            byte[] reply = "{\"jsonrpc\":\"2.0\",\"error\":{\"code\":-32600,\"message\":\"Invalid Request\"},\"id\":4003}"
                    .getBytes(StandardCharsets.UTF_8);
            // The second argument sets a fixed Content-Length equal to the reply's size.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String url = AcsWebapi.testUrl;
        AcsWebapi.testUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            assertTrue(Examples.run(http_11_QRCode_CreateQRCodeOf12345678901::main).contains("CreateQRCode  Failed..."));
            assertTrue(Examples.run(http_5dQueryPrivilege::main).contains("QueryPrivilege  Failed..."));
        } finally {
            AcsWebapi.testUrl = url;
            // stop(0) closes the server at once, without waiting for exchanges still open.
            server.stop(0);
        }
    }

    @Test
    void elevatorDirectToFloor() throws Exception {
        assertTrue(Examples.run(http_12_Elevator_1bRemoteOpen_DirectReachToDesignatedFloor::main).contains("RemoteOpenDoor  Success."));
    }

    @Test
    void elevatorPrivilegesDownloadWithTheirFloors() throws Exception {
        assertTrue(Examples.run(http_12_Elevator_5aUploadAllPrivileges10k::main).contains("UploadAllPrivileges  Success."));
        assertTrue(Examples.run(http_12_Elevator_5cAddEditOnePrivilege::main)
                .contains(AcsWebapi.testControllerSN + " AddEditPrivilege  Success."));
        String download = Examples.run(http_6DownloadPrivileges::main);
        // 10001 is the 10000 uploaded privileges plus the one added, so the added card must not be
        // one of the uploaded cards.
        assertTrue(download.contains("TotalOfPrivileges: 10001"));
        String last = download.substring(download.lastIndexOf("{\"CardNO\":"));
        // Privileges are listed in card-number order, so the last one logged, 466087601, is the
        // highest card; it must keep its floor list.
        assertTrue(last.startsWith("{\"CardNO\":[466087601]") && last.contains("\"AllowFloorsNO\":[1,2,3,4,40]"), last);
        // An uploaded privilege must download with its dates, time profile and floors exactly as
        // it was uploaded.
        assertTrue(download.contains("{\"CardNO\":[1240000],\"BeginDateTime\":\"2022-05-10 00:00:00\","
                + "\"EndDateTime\":\"2099-12-31 23:59:59\",\"Door1TimeProfileID\":1,\"AllowFloorsNO\":[1,2,3,4,40]"));
    }

    @Test
    void elevatorFloorsNormalOpen() throws Exception {
        assertTrue(Examples.run(http_12_Elevator_5dAllowFloorsNormalOpen::main).contains("FunctionConfig  Success."));
    }

    @Test
    void enableSixDigitPasswordAsCardNO() throws Exception {
        assertTrue(Examples.run(http_15aEnableSixDigitPasswordAsCardNO::main).contains("FunctionConfig  Success."));
    }

    @Test
    void sixDigitPasswordIsGrantedForTodayOnce() throws Exception {
        assertTrue(Examples.run(http_15bAuthorizeSixDigitPassword_ValidOnceOntheSameDay::main).contains("AddEditPrivilege  Success."));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String download = Examples.run(http_6DownloadPrivileges::main);
        // The granted password must be valid only from 00:00:00 to 23:59:59 of the day the test
        // runs.
        assertTrue(download.contains("{\"CardNO\":[123456],\"BeginDateTime\":\"" + today + " 00:00:00\",\"EndDateTime\":\""
                + today + " 23:59:59\""), download);
        assertTrue(download.contains("\"OnlyOnce\":\"Enabled\""));
    }

    @Test
    void serialPortTransparentTransmission() throws Exception {
        String log = Examples.run(http_999_2022UARTTransparentTransmission::main);
        // SentBytes counts the whitespace-separated hex bytes in the packet, so 35 is the number
        // of bytes in the example's command.
        assertTrue(log.contains("SerialPortTransparentTransmission  Success.") && log.contains("\"SentBytes\" : 35"), log);
    }
}
