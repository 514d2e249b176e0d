// Stand-in for the game's server (not rebuilt): on this machine, it takes the SDK's WebSocket link
// (/socket), sends its config (config.json beside it) when the link opens, takes the event reports
// (/report), and logs what it receives.
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class GameServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private String config;

    public static GameServer start(int port) throws IOException {
        GameServer gameServer = new GameServer();
        try (InputStream in = GameServer.class.getResourceAsStream("config.json")) {
            gameServer.config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        gameServer.server.setDispatcher(gameServer);
        gameServer.server.start(InetAddress.getByName("127.0.0.1"), port);
        log("listening on port " + port);
        return gameServer;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    // a message to the SDK: its type, and its body as text
    public static String message(String type, String body) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("body", body);
        return message.toString();
    }

    private static void log(String line) {
        System.out.println("[game server] " + line);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.startsWith("/socket")) {
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    log("socket open");
                    webSocket.send(message("config", config));
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    log("socket received " + text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(code, reason);
                    log("socket closed");
                }
            });
        }
        if (path.startsWith("/report")) {
            log("report received " + request.getBody().readUtf8());
            return new MockResponse().setBody("{\"code\":0}");
        }
        return new MockResponse().setResponseCode(404);
    }
}
