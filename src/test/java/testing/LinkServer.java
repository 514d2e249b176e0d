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

// a WebSocket server on loopback: records the text that arrives and keeps its sockets to answer on
public class LinkServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    public final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

    public LinkServer(int port) throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/socket";
    }

    public void sendToAll(String text) {
        for (WebSocket socket : sockets) {
            socket.send(text);
        }
    }

    public void closeAll() {
        for (WebSocket socket : sockets) {
            socket.close(1001, "going away");
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        });
    }
}
