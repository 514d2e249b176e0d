/*
 * A MockWebServer with itself as the dispatcher, started by the constructor on 127.0.0.1. Port 0
 * picks a free port, which url() then reports. Paths under /report are taken as JSON reports;
 * every other request is upgraded to a WebSocket. Results go to blocking queues that tests poll
 * with a timeout, and the caller stops the server through server.shutdown().
 */
package testing;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

import standin.GameServer;

// The game's server on loopback. Its WebSocket links record the text that arrives, are kept to answer on,
// and send the config, once one is set, as they open. Its reports are recorded and answered with the queued codes, else 200.
public class LinkServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    /**
     * Each text frame from any link, in arrival order.
     */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Links are only added, so send and closeAll go to every link opened so far.
     */
    public final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    public final BlockingQueue<JSONObject> reports = new LinkedBlockingQueue<>();
    /**
     * One code is taken per report, first in, first out; when the queue is empty the report gets
     * 200.
     */
    public final BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
    /**
     * Volatile because it is read on the server's threads as links open.
     */
    public volatile String config;

    public LinkServer(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/socket";
    }

    public void send(String type, String body) {
        for (WebSocket socket : sockets) {
            socket.send(GameServer.message(type, body));
        }
    }

    public void closeAll() {
        for (WebSocket socket : sockets) {
            socket.close(1001, "going away");
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getPath().startsWith("/report")) {
            try {
                // A body that is not a JSON object fails the test through AssertionError.
                reports.add(new JSONObject(request.getBody().readUtf8()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            Integer code = answers.poll();
            return new MockResponse().setResponseCode(code == null ? 200 : code);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.add(webSocket);
                if (config != null) {
                    webSocket.send(GameServer.message("config", config));
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Echoes the peer's close code so that the close handshake completes on both
                // sides.
                webSocket.close(code, null);
            }
        });
    }
}
