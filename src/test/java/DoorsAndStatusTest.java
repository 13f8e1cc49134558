/*
 * Runs the door and status examples against WebApiStandIn and checks the text each example's main
 * logs, as captured by Examples.run. Each test gets a fresh controller serial from
 * Examples.newController, so records and door modes never carry over between tests. The last test
 * points the shared testUrl at a port where nothing listens, then restores it.
 */
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DoorsAndStatusTest {
    private WebApiStandIn standIn;

    @BeforeEach
    void newController() throws Exception {
        standIn = Examples.newController();
    }

    @Test
    void remoteOpenIsTheLatestRecordInTheStatus() throws Exception {
        // The swipe becomes record 1 on the new controller, so the remote open that follows must
        // be record 2, the latest.
        standIn.swipe(AcsWebapi.testControllerSN, 777, 1, "In");
        assertTrue(Examples.run(http_1aRemoteOpenDoor::main).contains("RemoteOpenDoor  Success."));

        String status = Examples.run(http_2aQueryControllerStatus::main);
        assertTrue(status.contains("ControllerTime = "));
        for (int door = 1; door <= 4; door++) {
            // All four doors show Closed because a new controller starts every door in OnLine
            // mode, and only NormalOpen is reported as Open.
            assertTrue(status.contains("Door " + door + "# Status = Closed"), status);
        }
        // The pattern expects CRLF line ends, and expects the description to end with
        // "(RemoteOpenDoor)" as the server writes it.
        assertTrue(Pattern.compile("The latest record\r\nIndex = 2\r\nTime = [^\r]*\r\nDescription = [^\r]*\\(RemoteOpenDoor\\)")
                .matcher(status).find(), status);
    }

    @Test
    void adjustTime() throws Exception {
        assertTrue(Examples.run(http_2bAdjustTime::main).contains("AdjustTime  Success."));
    }

    @Test
    void normalOpenShowsInTheParametersAndStatusUntilControlledAgain() throws Exception {
        assertTrue(Examples.run(http_4bSetDoorControlModeAsNormalOpen::main).contains("SetDoorControlMode  Success."));
        assertTrue(Pattern.compile("\"DoorNO\" : 1,\\s*\"DoorControlMode\" : \"NormalOpen\"")
                .matcher(Examples.run(http_4cGetDoorControlMode::main)).find());
        assertTrue(Examples.run(http_2aQueryControllerStatus::main).contains("Door 1# Status = Open"));

        assertTrue(Examples.run(http_4aSetDoorControlModeAsControl::main).contains("SetDoorControlMode  Success."));
        String parameters = Examples.run(http_4cGetDoorControlMode::main);
        // The delay is still 3, the starting value, because a SetDoorControlMode without
        // OpenDelay(seconds) keeps the door's previous delay.
        assertTrue(Pattern.compile("\"DoorNO\" : 1,\\s*\"DoorControlMode\" : \"OnLine\",\\s*\"OpenDelay\\(seconds\\)\" : 3")
                .matcher(parameters).find(), parameters);
        assertTrue(Examples.run(http_2aQueryControllerStatus::main).contains("Door 1# Status = Closed"));
    }

    @Test
    void noServerListeningIsACommunicationFailure() throws Exception {
        String url = AcsWebapi.testUrl;
        // Binding port 0 and then closing the socket gives a port with no listener, so the
        // example's POST is refused and its reply is empty.
        try (ServerSocket closed = new ServerSocket(0)) {
            AcsWebapi.testUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
        try {
            String log = Examples.run(http_1aRemoteOpenDoor::main);
            assertTrue(log.contains("Communication Failed!"));
            assertFalse(log.contains("Success"));
        } finally {
            // testUrl is static and shared by all tests, so it must be restored even when an
            // assertion fails.
            AcsWebapi.testUrl = url;
        }
    }
}
