/*
 * Starts a second WebApiStandIn with its WebSocket on 61081, the monitor's fixed address, and an
 * HTTP port chosen by the system. Before the monitor starts, it enables QR pass-through and adds a
 * privilege on a fresh controller. The monitor's main then runs on a daemon thread, and the test
 * makes swipes, QR scans and raw pushes, polling the shared log for the monitor's replies. The
 * shared testUrl is restored in a finally block.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RealtimeMonitoringTest {
    @Test
    void answersForbiddenSwipesAndQrScansWithRemoteOpens() throws Exception {
        Examples.newController();
        // The monitor's own stand-in, on the monitor's fixed WebSocket address: the other tests'
        // swipes never reach the monitor, which runs on until the tests end.
        WebApiStandIn standIn = WebApiStandIn.start(0, 61081);
        String url = AcsWebapi.testUrl;
        AcsWebapi.testUrl = "http://localhost:" + standIn.httpPort() + "/";
        try {
            int sn = AcsWebapi.testControllerSN;
            Examples.run(http_11_QRCode_EnableQRCodeTransparentTransmission::main);
            Examples.run(http_5cAddEditOnePrivilege::main);
            // The mark is taken before the monitor starts, so every wait reads only what the
            // monitor logs from then on.
            int mark = Examples.mark();
            Thread monitor = new Thread(() -> {
                try {
                    websocketTestOnLocalHost_RealtimeMonitoring.main(new String[0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // As a daemon the monitor never keeps the JVM alive after the tests end.
            monitor.setDaemon(true);
            monitor.start();
            // The server sends door status as soon as a client connects, and broadcasts reach only
            // connected clients, so waiting for this line ensures the swipes below are not pushed
            // before the monitor is listening.
            waitFor(mark, "Timed push information");

            // Card 777 has no privilege, so the swipe is Forbidden; the monitor answers it with a
            // remote open, whose record is then pushed and logged as successful at door 2.
            standIn.swipe(sn, 777, 2, "In");
            waitFor(mark, "Issue remote door opening command for invalid card - SN=" + sn + ", swipe card number=777");
            waitFor(mark, "Remote door opening successful - card number=777, SN=" + sn + ", door number=2");

            standIn.swipe(sn, 9901230001L, 1, "In");
            standIn.qr(sn, 3, "hello");
            waitFor(mark, "Issue remote door opening command for QR code - QR code information=hello");
            // The swipe was pushed before the QR scan, so by the time the QR answer is logged,
            // that swipe must already have been handled without a remote open.
            assertFalse(Examples.logSince(mark).contains("swipe card number=9901230001"));

            // Pushes the stand-in does not make: a remote open whose description starts with the
            // marker, a message that is not JSON, and door status with an unreadable refresh time.
            standIn.broadcast("[{\"SN\":" + sn + ",\"RecordType\":2,\"Description\":\"RemoteOpenDoor by the operator\","
                    + "\"CardNO\":555,\"DoorNO\":4,\"InExit\":\"In\",\"Valid\":\"Allowed\"}]");
            waitFor(mark, "Remote door opening successful - card number=555, SN=" + sn + ", door number=4");
            standIn.broadcast("not json");
            waitFor(mark, "Push information is not valid JSON and was not handled: not json");
            standIn.broadcast("[{\"SN\":" + sn + ",\"RefreshTime\":\"soon\"}]");
            waitFor(mark, "Unparseable date: \"soon\"");
        } finally {
            AcsWebapi.testUrl = url;
        }
    }

    private static void waitFor(int mark, String text) throws InterruptedException {
        // Polls every 50 ms for up to 10 s, then asserts once more so a failure names the missing
        // text.
        long end = System.currentTimeMillis() + 10000;
        while (!Examples.logSince(mark).contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(Examples.logSince(mark).contains(text), "the monitor did not log: " + text);
    }
}
