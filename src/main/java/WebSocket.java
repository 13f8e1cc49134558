/*
 * Collects text messages from a WebSocket server into a caller-supplied queue, while open, close
 * and error events are ignored.
 */
import java.net.URI;
import java.util.Queue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocket extends WebSocketClient  {
    /**
     * Must be assigned before messages arrive, because onMessage locks on this object; readers
     * that poll it should lock on the same object.
     */
    public Queue<String>queue;
    public WebSocket( URI serverUri  ) {
        super( serverUri );
    }
    @Override
    public void onOpen( ServerHandshake serverHandshake ) {
    }

    @Override
    public void onMessage( String message ) {
        synchronized(queue) {
            queue.offer(message);
        }
    }

    @Override
    public void onClose( int code, String reason, boolean remote ) {

    }

    @Override
    public void onError( Exception ex ) {

    }
}
