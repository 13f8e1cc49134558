/*
 * STAND-IN, not the real WebAPI server. The real server commands access controllers over the
 * network and is not rebuilt here. This plain in-memory replacement keeps each controller's state
 * itself and carries out the commands that the examples send, so that they can run:
 * - JSON-RPC 2.0 over HTTP, any path, on localhost:61080;
 * - the WebSocket push channel on localhost:61081 (door status on connect and every 30 s, each
 *   new record; a RemoteOpenDoor sent on it is carried out);
 * - device events typed on standard input: "swipe SN CARDNO DOORNO [In|Out]", "qr SN DOORNO TEXT".
 * Controllers' clocks are this machine's clock. Start it with
 *   mvn -q test-compile exec:java -Dexec.mainClass=WebApiStandIn -Dexec.classpathScope=test
 */

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class WebApiStandIn extends WebSocketServer {
    private static final String USAGE = "Device events: swipe SN CARDNO DOORNO [In|Out]  |  qr SN DOORNO TEXT";
    private static final List<String> DOOR_MODES = Arrays.asList("OnLine", "NormalOpen", "NormalClosed");
    private static final List<String> FUNCTIONS =
            Arrays.asList("QRCodeTransparentTransmission", "Input6DigitsPasswordAsCardNO", "AllowNormalOpenFloors");

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<Integer, Controller> controllers = new TreeMap<>();
    private HttpServer http;

    /** One controller's state, made on its first use. */
    private static class Controller {
        final int sn;
        final TreeMap<Long, JsonNode> privileges = new TreeMap<>();
        final ArrayNode timeProfiles = JsonNodeFactory.instance.arrayNode();
        /** Holiday lists and FunctionConfig switches, as sent. */
        final ObjectNode settings = JsonNodeFactory.instance.objectNode();
        final String[] doorModes = {"OnLine", "OnLine", "OnLine", "OnLine"};
        final int[] openDelays = {3, 3, 3, 3};
        final List<ObjectNode> records = new ArrayList<>();
        int confirmedIndex = 0;

        Controller(int sn) {
            this.sn = sn;
        }
    }

    private WebApiStandIn(int wsPort) {
        super(new InetSocketAddress("localhost", wsPort));
    }

    public static void main(String[] args) throws Exception {
        WebApiStandIn standIn = start(61080, 61081);
        System.out.println("Stand-in WebAPI server: http://localhost:61080/ and ws://localhost:61081");
        System.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("swipe") && (words.length == 4 || words.length == 5)) {
                    System.out.println(standIn.swipe(Integer.parseInt(words[1]), Long.parseLong(words[2]),
                            Integer.parseInt(words[3]), words.length == 5 ? words[4] : "In"));
                } else if (words[0].equals("qr") && words.length >= 4) {
                    standIn.qr(Integer.parseInt(words[1]), Integer.parseInt(words[2]), line.trim().split("\\s+", 4)[3]);
                } else if (!words[0].isEmpty()) {
                    System.out.println(USAGE);
                }
            } catch (NumberFormatException e) {
                System.out.println(USAGE);
            }
        }
        Thread.currentThread().join(); // standard input closed: serve on until stopped
    }

    /** Starts both sides; an httpPort of 0 takes any free port (see httpPort()). */
    public static WebApiStandIn start(int httpPort, int wsPort) throws IOException {
        final WebApiStandIn standIn = new WebApiStandIn(wsPort);
        standIn.setReuseAddr(true);
        standIn.start();
        standIn.http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
        standIn.http.createContext("/", exchange -> {
            byte[] reply = standIn.call(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        standIn.http.start();
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                standIn.broadcast(standIn.doorStatus());
            }
        }, 30000, 30000);
        return standIn;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Carries out one JSON-RPC request and returns the reply. */
    public synchronized String call(String body) {
        ObjectNode reply = mapper.createObjectNode();
        reply.put("jsonrpc", "2.0");
        ObjectNode result = mapper.createObjectNode();
        try {
            JsonNode request = mapper.readTree(body);
            reply.set("id", request.get("id"));
            result.put("Success", true);
            carryOut(request.path("method").asText(), request.path("params").path(0), result);
        } catch (Exception e) {
            // Every failure, a body that is not JSON included, is answered as a result with
            // Success false and a Reason. JSON-RPC 2.0 instead answers a parse error with an error
            // member and a null id, and here a non-JSON body gets no id member at all.
            result.removeAll();
            result.put("Success", false);
            result.put("Reason", e instanceof JsonProcessingException ? "The request is not JSON" : e.getMessage());
        }
        reply.set("result", result);
        return reply.toString();
    }

    private void carryOut(String method, JsonNode p, ObjectNode result) throws Exception {
        if (method.equals("CreateQRCode")) {
            String end = p.path("EndDateTime").asText();
            if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end).before(new Date())) {
                throw new IllegalArgumentException("EndDateTime " + end + " is already past");
            }
            result.put("QRCode", "CardNO=" + p.path("CardNO").asLong() + ";EndDateTime=" + end);
            return;
        }
        Controller c = controller(p.path("ControllerSN").asInt());
        switch (method) {
            case "RemoteOpenDoor":
                if (p.has("DirectToFloorNO")) {
                    addRecord(c, 2, "Elevator sent to floor " + p.get("DirectToFloorNO").asInt() + " (RemoteOpenDoor)",
                            p.path("VirtualCardNO").asLong(), 1, inExit(p), "Allowed");
                } else {
                    addRecord(c, 2, "Door opened remotely (RemoteOpenDoor)", p.path("VirtualCardNO").asLong(), door(p), inExit(p), "Allowed");
                }
                break;
            case "QueryControllerStatus":
                ObjectNode info = result.putObject("ControllerInformation");
                info.put("SN", c.sn);
                info.put("Time", now());
                putDoorStatus(info, c);
                ArrayNode lastSix = info.putArray("LastSixRecords");
                for (int i = c.records.size() - 1; i >= 0 && i >= c.records.size() - 6; i--) {
                    lastSix.add(c.records.get(i));
                }
                break;
            case "AdjustTime":
                result.put("Time", now());
                break;
            case "DownloadSwipe":
                downloadSwipe(c, p, result);
                break;
            case "ConfirmGotSwipe":
                c.confirmedIndex = p.path("LastSwipeIndex").asInt();
                break;
            case "SetDoorControlMode":
                int door = door(p);
                String mode = p.path("DoorControlMode").asText();
                if (!DOOR_MODES.contains(mode)) {
                    throw new IllegalArgumentException("DoorControlMode " + mode + " is not one of " + DOOR_MODES);
                }
                c.doorModes[door - 1] = mode;
                c.openDelays[door - 1] = p.path("OpenDelay(seconds)").asInt(c.openDelays[door - 1]);
                break;
            case "GetDoorControlParameter":
                ArrayNode doors = result.putArray("DoorControlParameter");
                for (int i = 0; i < 4; i++) {
                    ObjectNode d = doors.addObject();
                    d.put("DoorNO", i + 1);
                    d.put("DoorControlMode", c.doorModes[i]);
                    d.put("OpenDelay(seconds)", c.openDelays[i]);
                }
                break;
            case "UploadAllPrivileges":
                c.privileges.clear();
                addPrivileges(c, p.path("Privilege"));
                break;
            case "AddEditPrivilege":
                addPrivileges(c, p.path("Privilege"));
                break;
            case "DeletePrivilege":
                List<Long> cards = new ArrayList<>();
                for (JsonNode privilege : p.path("Privilege")) {
                    for (JsonNode card : privilege.path("CardNO")) {
                        if (!c.privileges.containsKey(card.asLong())) {
                            throw new IllegalArgumentException("Card " + card.asLong() + " has no privilege");
                        }
                        cards.add(card.asLong());
                    }
                }
                c.privileges.keySet().removeAll(cards);
                break;
            case "QueryPrivilege":
                ArrayNode found = result.putArray("Privilege");
                for (JsonNode card : p.path("CardNO")) {
                    if (c.privileges.containsKey(card.asLong())) {
                        found.add(c.privileges.get(card.asLong()));
                    }
                }
                if (found.size() == 0) {
                    throw new IllegalArgumentException("No privilege found for CardNO " + p.path("CardNO"));
                }
                break;
            case "GetPrivilegeTotal":
                result.put("PrivilegeTotal", c.privileges.size());
                break;
            case "GetPrivilege":
                result.put("GotPrivilegeNumber", c.privileges.size());
                result.putArray("RecordInformation").addAll(c.privileges.values());
                break;
            case "UploadAllTimeProfiles":
                for (JsonNode profile : p.path("TimeProfile")) {
                    int id = profile.path("TimeProfileID").asInt();
                    if (id < 2 || id > 254) {
                        throw new IllegalArgumentException("TimeProfileID " + id + " is outside 2-254");
                    }
                }
                c.timeProfiles.removeAll();
                for (JsonNode profile : p.path("TimeProfile")) {
                    c.timeProfiles.add(profile);
                }
                break;
            case "GetTimeProfiles":
                result.put("GotTimeProfileNumber", c.timeProfiles.size());
                result.set("RecordInformation", c.timeProfiles.deepCopy());
                break;
            case "UploadHolidayControl":
                for (String list : new String[]{"Holiday(OffWork)", "NeedWork"}) {
                    for (JsonNode range : p.path(list)) {
                        if (range.path("EndDateTime").asText().compareTo(range.path("BeginDateTime").asText()) < 0) {
                            throw new IllegalArgumentException("A " + list + " range ends before it begins: " + range);
                        }
                    }
                }
                c.settings.set("Holiday(OffWork)", p.get("Holiday(OffWork)"));
                c.settings.set("NeedWork", p.get("NeedWork"));
                break;
            case "FunctionConfig":
                for (String name : FUNCTIONS) {
                    boolean valid = name.equals("AllowNormalOpenFloors") ? p.path(name).isArray()
                            : p.path(name).asText().matches("Enabled|Disabled");
                    if (p.has(name) && !valid) {
                        throw new IllegalArgumentException(name + " can't be " + p.get(name));
                    }
                }
                for (String name : FUNCTIONS) {
                    if (p.has(name)) {
                        c.settings.set(name, p.get(name));
                    }
                }
                break;
            case "SerialPortTransparentTransmission":
                String[] bytes = p.path("HexCommandPacket").asText().trim().split("\\s+");
                for (String hex : bytes) {
                    if (!hex.matches("[0-9A-Fa-f]{2}")) {
                        throw new IllegalArgumentException("HexCommandPacket holds " + hex + ", not a hex byte");
                    }
                }
                result.put("SentBytes", bytes.length);
                break;
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private void downloadSwipe(Controller c, JsonNode p, ObjectNode result) {
        int after = p.path("GotRecordLastIndex").asInt(-1);
        if (after < 0) {
            after = c.confirmedIndex;
        }
        int max = p.path("RecordNumberAtEveryTime").asInt();
        String begin = p.path("BeginDateTime").asText("");
        ArrayNode got = mapper.createArrayNode();
        int last = after;
        for (int i = Math.max(after, 0); i < c.records.size() && got.size() < max; i++) {
            ObjectNode record = c.records.get(i);
            String time = record.get("Time").asText();
            if (time.compareTo(begin) < 0 || (p.has("EndDateTime") && time.compareTo(p.get("EndDateTime").asText()) > 0)) {
                continue;
            }
            got.add(record);
            last = i + 1;
        }
        result.put("GetSwipeNumber", got.size());
        result.put("LastSwipeIndex", last);
        result.set("RecordInformation", got);
    }

    private static void addPrivileges(Controller c, JsonNode list) {
        for (JsonNode privilege : list) {
            for (JsonNode card : privilege.path("CardNO")) {
                ObjectNode stored = privilege.deepCopy();
                stored.putArray("CardNO").add(card.asLong());
                c.privileges.put(card.asLong(), stored);
            }
        }
    }

    private static int door(JsonNode p) {
        int door = p.path("DoorNO").asInt();
        if (door < 1 || door > 4) {
            throw new IllegalArgumentException("DoorNO " + door + " is not a door 1 to 4");
        }
        return door;
    }

    private static String inExit(JsonNode p) {
        return p.path("InExit").asInt(1) == 2 ? "Out" : "In";
    }

    /** A card swiped at a controller's reader: Allowed while the card holds a current privilege. */
    public synchronized ObjectNode swipe(int sn, long cardNO, int doorNO, String inExit) {
        Controller c = controller(sn);
        JsonNode privilege = c.privileges.get(cardNO);
        String now = now();
        boolean allowed = privilege != null && now.compareTo(privilege.path("BeginDateTime").asText()) >= 0
                && now.compareTo(privilege.path("EndDateTime").asText()) <= 0;
        if (allowed && privilege.path("OnlyOnce").asText().equals("Enabled")) {
            c.privileges.remove(cardNO);
        }
        return addRecord(c, 1, allowed ? "Card swiped" : "Card swiped, no current privilege", cardNO, doorNO, inExit,
                allowed ? "Allowed" : "Forbidden");
    }

    /** A QR code scanned at a controller's reader, pushed on when the controller passes QR scans through. */
    public synchronized void qr(int sn, int doorNO, String text) {
        if (!controller(sn).settings.path("QRCodeTransparentTransmission").asText().equals("Enabled")) {
            System.out.println("QR code pass-through is off on controller " + sn + ": nothing pushed");
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02X", b));
        }
        ObjectNode scan = mapper.createObjectNode();
        scan.put("SN", sn);
        scan.put("DoorNO", doorNO);
        scan.put("InExit", "In");
        scan.put("PrimitHexData", hex.toString());
        scan.put("ConvertedToString", text);
        broadcast(mapper.createArrayNode().add(scan).toString());
    }

    private Controller controller(int sn) {
        Controller c = controllers.get(sn);
        if (c == null) {
            c = new Controller(sn);
            controllers.put(sn, c);
        }
        return c;
    }

    private ObjectNode addRecord(Controller c, int type, String description, long cardNO, int doorNO, String inExit, String valid) {
        ObjectNode record = mapper.createObjectNode();
        record.put("SN", c.sn);
        record.put("RecordIndex", c.records.size() + 1);
        record.put("RecordType", type);
        record.put("Time", now());
        record.put("Description", description);
        record.put("CardNO", cardNO);
        record.put("DoorNO", doorNO);
        record.put("InExit", inExit);
        record.put("Valid", valid);
        c.records.add(record);
        broadcast(mapper.createArrayNode().add(record).toString());
        return record;
    }

    private static void putDoorStatus(ObjectNode node, Controller c) {
        for (int i = 0; i < 4; i++) {
            node.put("Door" + (i + 1) + "#", c.doorModes[i].equals("NormalOpen") ? "Open" : "Closed");
        }
    }

    private synchronized String doorStatus() {
        ArrayNode all = mapper.createArrayNode();
        for (Controller c : controllers.values()) {
            ObjectNode status = all.addObject();
            status.put("SN", c.sn);
            status.put("RefreshTime", now());
            putDoorStatus(status, c);
        }
        return all.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onOpen(org.java_websocket.WebSocket conn, ClientHandshake handshake) {
        conn.send(doorStatus());
    }

    @Override
    public void onMessage(org.java_websocket.WebSocket conn, String message) {
        call(message); // a RemoteOpenDoor's record reaches the client as a push
    }

    @Override
    public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(org.java_websocket.WebSocket conn, Exception ex) {
        System.out.println("WebSocket: " + ex);
    }
}
