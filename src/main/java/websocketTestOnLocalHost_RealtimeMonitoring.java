/*
 * Keeps a WebSocket link to a local server open and reacts to the JSON messages it pushes. The
 * main loop tries a new connection every five seconds while no link is up, then polls a shared
 * queue that the socket object is given. Each queued message goes to the handler, which logs
 * door-status refreshes, warns about stale ones, and answers forbidden card swipes and QR-code
 * reads by sending a RemoteOpenDoor request back over the same socket. A link with no messages for
 * two minutes, or one found closed during the ten-second checks, is closed and retried.
 */
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class websocketTestOnLocalHost_RealtimeMonitoring {
    private static  final String SERVER = "ws://localhost:61081";
    private static final int TIMEOUT = 5000;  //ms
    //WS_Cloud中存放DCM发来的实时信息
    private static Queue<String> queue = new LinkedList<String>();
    /**
     * 1 while a link is in use, 0 otherwise; it drops back to 0 only after the socket has been
     * closed, so a new connection starts only once the old one is gone.
     */
    static  int wsRunning=0;

    public static void main(String[] args) throws Exception {
        AcsWebapi.logInfo(  "During testing, the default: * * Illegal card remote open door; ** Transparent QR code remote open door------****" );
        AcsWebapi.logInfo(  "Add corresponding business logic to control during online!!!" );

        while (true){
            if (wsRunning == 0) { //防止第一个ws连接未断开，又新建第二个ws再连接

                AcsWebapi.logInfo("try connect to ws server " + SERVER);

                // 建立与界面管理服务端的webSocket实时信息通道
                WebSocket webSocket = new WebSocket(new URI(SERVER));
                webSocket.queue=queue;   //将数据队列指向WS_Cloud的数据队列
                webSocket.connect();
                // connect() is followed by a fixed two-second wait and a single isOpen() check; a
                // link that opens later than that is treated as failed, closed below, and retried
                // after the five-second pause.
                Thread.sleep(2000);  //给予2秒钟连接时间

                if(webSocket.isOpen()) {
                    wsRunning=1;
                    int chkcount=0;
                    long heartcycle=2*60*1000;  //2分钟
                    long endTicks = System.currentTimeMillis() + heartcycle;
                    // endTicks is pushed two minutes ahead each time a message is handled, so the
                    // loop ends only after two minutes with no messages or when the socket is
                    // found closed.
                    while (endTicks > System.currentTimeMillis()){
                        //每隔10毫秒查询一次记录点时间，长时间无数据表明应用已下线。
                        if (!queue.isEmpty()) {
                            dealDataFromDcmCloudServer(webSocket);
                            endTicks = System.currentTimeMillis() + heartcycle; //再给2分钟
                        } else {
                            try {
                                Thread.sleep(10);   //每隔10毫秒查询一下内存中是否有新的事件入库；
                                //每隔10秒检测一次ws连接，，若非open则循环退出等待5秒后重开新ws
                                if ((++chkcount) > 1000) {
                                    chkcount=0;
                                    if (!webSocket.isOpen()) break;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    webSocket.close();
                    AcsWebapi.logInfo("The channel with the server has been closed");
                }
                // Covers the case where the link never opened, so no socket is left unclosed
                // before wsRunning returns to 0.
                if (!webSocket.isClosed()) webSocket.close();
                wsRunning=0;

            }

            try {
                Thread.sleep(5*1000);  //5秒查询一次ws是否关闭了
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Handles one message taken off the queue and is called only after the queue was seen
     * non-empty. Because the message is removed before it is parsed, a message that fails to parse
     * is logged and dropped, not retried.
     */
    static void dealDataFromDcmCloudServer(final WebSocket ws)  {
        String msg = null;
        try {
            synchronized (queue) {
                msg = queue.poll();
            }
            //检查json格式是否合适
            ObjectMapper infojsn=new ObjectMapper();
            JsonNode node=infojsn.readTree(msg);

            JsonNode recinfo;
            // findPath searches the whole tree, so a RefreshTime field anywhere in the message
            // makes it a door-status message; each array element is then read for RefreshTime and
            // SN.
            if (!node.findPath("RefreshTime").isMissingNode()) {
                //测试业务处理：分析是每30秒一次的刷新门锁状态
                AcsWebapi.logInfo(  "Timed push information (default 30 second cycle) door status" );
                AcsWebapi.logInfoInJson( msg );

                for(int i=0;i<node.size();i++ )  {
                    final JsonNode doorinfo = node.get(i); //每个jsonnode代表一个节点的DoorEnabled

                    //检查SN 刷新时间，若超过1分钟没刷新，说明此控制器已脱机，需要处理。
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date refreshtime = sdf.parse(doorinfo.get("RefreshTime").asText()) ;
                    Date curtime= new Date();
                    int controllerSN=doorinfo.get("SN").asInt();
                    // The absolute difference is used, so a refresh time more than 60,000 ms ahead
                    // of the local clock is reported too; for example a refresh time 90 seconds
                    // old gives 90,000 and logs the warning, while one 45 seconds old gives 45,000
                    // and does not.
                    if(Math.abs(refreshtime.getTime()-curtime.getTime())>60*1000){
                        AcsWebapi.logInfo(  String.format("ControllerSN = %d communication failed???",controllerSN));
                    }
                }
            } else {
                //测试业务处理：
                AcsWebapi.logInfoInJson( msg );
                 for( int i=0;i<node.size();i++ )  {
                    recinfo = node.get(i);
                    if(!recinfo.findPath("RecordType").isMissingNode()) {
                        // Only type 1 records whose Valid is Forbidden lead to a command, and the
                        // swiped card number is reused as VirtualCardNO.
                        if (recinfo.get("RecordType").asInt() == 1) {  //只处理刷卡记录，其它信息类型暂不处理
                            //remote door
                            if (recinfo.get("Valid").asText().equals("Forbidden")) {
                                int controllerSN = recinfo.get("SN").asInt();
                                long vcard = recinfo.get("CardNO").asLong();
                                int doorNO = recinfo.get("DoorNO").asInt();
                                String inout = recinfo.get("InExit").asText();

                                //下发远程开门指令
                                ObjectMapper mapper = new ObjectMapper();
                                ObjectNode webcmd = mapper.createObjectNode();
                                webcmd.put("jsonrpc", "2.0");
                                webcmd.put("method", "RemoteOpenDoor");
                                ArrayNode params = webcmd.putArray("params");
                                ObjectNode param = mapper.createObjectNode();
                                param.put("ControllerSN", controllerSN);           //控制器
                                param.put("DoorNO", doorNO);                       //门
                                // Any InExit text other than In, including an unexpected value,
                                // maps to 2.
                                param.put("InExit", (inout.equals("In") ? 1 : 2)); //进出
                                param.put("VirtualCardNO", vcard);     //远程开门内部需要的虚拟卡号（由用户管理）
                                params.add(param);
                                webcmd.put("id", 1001);
                                String body = webcmd.toString();
                                //发送远程开门指令
                                ws.send(body);

                                AcsWebapi.logInfo(String.format("Issue remote door opening command for invalid card - SN=%d, swipe card number=%d",
                                        controllerSN, vcard));
                            }
                        }else if (recinfo.get("RecordType").asInt() == 2) {
                            //远程开门成功
                            if (recinfo.get("Description").asText().indexOf("RemoteOpenDoor")>=0) {
                                int controllerSN = recinfo.get("SN").asInt();
                                long vcard = recinfo.get("CardNO").asLong();
                                int doorNO = recinfo.get("DoorNO").asInt();
                                AcsWebapi.logInfo(String.format("Remote door opening successful - card number=%d, SN=%d, door number=%d",
                                        vcard, controllerSN, doorNO));
                           }
                        }
                    }else if(!recinfo.findPath("PrimitHexData").isMissingNode()){
                        // Entries with no RecordType but with PrimitHexData are QR-code reads;
                        // each one gets a RemoteOpenDoor command with the fixed virtual card
                        // number below, whatever the converted text says.
                        String qrhex=recinfo.get("PrimitHexData").asText();   //原始16进制数据
                        String qrinfo=recinfo.get("ConvertedToString").asText(); //转成字符串后的信息
                        int controllerSN = recinfo.get("SN").asInt();
                        int doorNO = recinfo.get("DoorNO").asInt();
                        long vcard =9001002001L;   //远程开门虚拟卡号
                        String inout = recinfo.get("InExit").asText();
                        //远程开门指令
                        ObjectMapper mapper = new ObjectMapper();
                        ObjectNode webcmd = mapper.createObjectNode();
                        webcmd.put("jsonrpc", "2.0");
                        webcmd.put("method", "RemoteOpenDoor");
                        ArrayNode params = webcmd.putArray("params");
                        ObjectNode param = mapper.createObjectNode();
                        param.put("ControllerSN", controllerSN);           //控制器
                        param.put("DoorNO", doorNO);                       //门
                        param.put("InExit", (inout.equals("In") ? 1 : 2)); //进出
                        param.put("VirtualCardNO", vcard);     //远程开门内部需要的虚拟卡号（由用户管理）
                        params.add(param);
                        webcmd.put("id", 1001);
                        String body = webcmd.toString();

                        //发送远程开门指令
                        ws.send(body);
                        AcsWebapi.logInfo(String.format("Issue remote door opening command for QR code - QR code information=%s, VirtualCardNO=%d, SN=%d, doorNO=%d",
                                qrinfo, vcard, controllerSN, doorNO));

                    }
                }
            }
        } catch (JsonProcessingException e) {
            AcsWebapi.logInfo("Push information is not valid JSON and was not handled: " + msg);
        } catch (ParseException e) {
            // A refresh time that does not match yyyy-MM-dd HH:mm:ss ends the loop, so later
            // entries in the same message are not checked.
            AcsWebapi.logInfo("Door status not checked past an unreadable refresh time: " + e.getMessage());
        }

    }
}
