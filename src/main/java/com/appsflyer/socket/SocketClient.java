package com.appsflyer.socket;

import android.util.Log;

import com.appsflyer.GameSdk;
import com.appsflyer.AppContext;

import app.helper.AppUtils;
import eventbus.EventBus;
import eventbus.EventType;
import handler.HandlerProvider;
import message.ServerMessage;
import net.elvilio.ConnectionManager;
import net.elvilio.SocketConnection;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The link to the game's server: races the server URLs that the manifest's meta-data names,
 * sends messages as JSON over the open socket and posts each text frame as a ServerMessage.
 */
public class SocketClient {
    private static final String TAG = "SocketClient";
    private static final String SERVER_URLS_KEY = "game_server_urls";
    private static final long RESTART_DELAY_MS = 5000;
    private static final SocketClient instance = new SocketClient();

    private SocketConnection socket;

    public static SocketClient getInstance() {
        return instance;
    }

    public void init() {
        start();
    }

    private void start() {
        String[] urls = AppUtils.getMetaDataString(AppContext.getContext(), SERVER_URLS_KEY).split(",");
        ConnectionManager.getInstance().start(urls, listener);
    }

    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    private final ConnectionManager.Listener listener = new ConnectionManager.Listener() {
        @Override
        public void onConnected(SocketConnection webSocket, Response response) {
            socket = webSocket;
            // the link counts as open (To) once the server's config has been handed over (ServerSettings)
            webSocket.setReceiver(receiver);
        }

        @Override
        public void onAllFailed() {
            lost();
        }
    };

    private final WebSocketListener receiver = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            ServerMessage message;
            try {
                message = GameSdk.getGson().fromJson(text, ServerMessage.class);
            } catch (Exception e) {
                Log.w(TAG, "not a server message: " + text);
                return;
            }
            if (message != null) {
                EventBus.getInstance().post(EventType.SERVER_MESSAGE, message);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (webSocket == socket) lost();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (webSocket == socket) lost();
        }
    };

    // the link is lost or could not be made: start again after a delay
    private void lost() {
        socket = null;
        SocketState.getInstance().setState(SocketState.State.Tp);
        HandlerProvider.getHandler().removeCallbacks(restart);
        HandlerProvider.getHandler().postDelayed(restart, RESTART_DELAY_MS);
    }

    // sends the message as JSON; false when no link is open
    public boolean send(Object message) {
        SocketConnection current = socket;
        if (current == null || current.getState() != SocketConnection.ConnectionState.OPEN) {
            return false;
        }
        return current.send(GameSdk.getGson().toJson(message));
    }
}
