import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Starts the stand-in WebAPI server once for all tests and runs the examples' mains, keeping what they log. */
final class Examples {
    interface Main {
        void main(String[] args) throws Exception;
    }

    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static WebApiStandIn standIn;
    private static int nextControllerSN = 430000001;

    /** The stand-in, started on the first call; each call points the examples at a new controller. */
    static synchronized WebApiStandIn newController() throws Exception {
        if (standIn == null) {
            standIn = WebApiStandIn.start(0, 0);
            AcsWebapi.testUrl = "http://localhost:" + standIn.httpPort() + "/";
            System.setOut(new PrintStream(LOG, true, "UTF-8"));
        }
        AcsWebapi.testControllerSN = nextControllerSN++;
        return standIn;
    }

    /** What the example logged. */
    static String run(Main example) throws Exception {
        int mark = mark();
        example.main(new String[0]);
        return logSince(mark);
    }

    static int mark() {
        return LOG.size();
    }

    static String logSince(int mark) {
        byte[] all = LOG.toByteArray();
        return new String(Arrays.copyOfRange(all, mark, all.length), StandardCharsets.UTF_8);
    }
}
