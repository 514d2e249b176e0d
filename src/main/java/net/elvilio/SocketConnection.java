/*
 * Wraps an OkHttp WebSocket, which calls back on its own threads. Each callback is re-posted to
 * the main-thread handler, so state, listener and receiver are touched on one thread in the order
 * the callbacks were posted. All connections share one client with a 10 s connect timeout and a 30
 * s ping. The WebSocket methods pass straight through to the inner socket.
 */
package net.elvilio;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import handler.HandlerProvider;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One WebSocket connection to one URL. It starts connecting when created, and hands each callback
 * on to its listener (and to its receiver, once one is set) on the main thread, with itself as the socket.
 */
public class SocketConnection extends WebSocketListener implements WebSocket {

    /**
     * The state stays CONNECTING until onOpen runs on the main thread. CLOSED and FAILED both mark
     * an end, and onFailure never turns CLOSED into FAILED.
     */
    public enum ConnectionState {
        CONNECTING, OPEN, CLOSED, FAILED
    }

    /**
     * One client is shared by every connection. Its 30 s ping makes OkHttp fail a link that stops
     * answering instead of leaving it hanging.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build();

    private final WebSocketListener listener;
    private WebSocketListener receiver;
    private final WebSocket socket;
    /**
     * The field is volatile so that a read from any thread sees the latest write. The posted
     * runnables write it on the main thread, and cancel writes it on the calling thread.
     */
    private volatile ConnectionState state = ConnectionState.CONNECTING;

    public SocketConnection(String url, WebSocketListener listener) {
        this.listener = listener;
        // Connecting starts before the constructor returns, with this object as OkHttp's listener.
        // Because each callback is re-posted to the main thread, a connection built on the main
        // thread handles none of them until its creator's current code has finished.
        this.socket = client.newWebSocket(new Request.Builder().url(url).build(), this);
    }

    public ConnectionState getState() {
        return state;
    }

    // the client that takes this connection over after the race hears its callbacks too
    public void setReceiver(WebSocketListener receiver) {
        // The receiver is read inside each runnable, not when the callback was queued. A callback
        // already handled before this call reaches only the listener.
        this.receiver = receiver;
    }

    @Override
    public void onOpen(WebSocket webSocket, final Response response) {
        HandlerProvider.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The state turns OPEN before either listener hears of it, so a send made from
                // onOpen sees OPEN.
                state = ConnectionState.OPEN;
                listener.onOpen(SocketConnection.this, response);
                if (receiver != null) receiver.onOpen(SocketConnection.this, response);
            }
        });
    }

    @Override
    public void onMessage(WebSocket webSocket, final String text) {
        HandlerProvider.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onMessage(SocketConnection.this, text);
                if (receiver != null) receiver.onMessage(SocketConnection.this, text);
            }
        });
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the server's close with a normal close (code 1000) that echoes its reason, so
        // OkHttp can finish the handshake and then call onClosed. The step is not posted, since it
        // only touches the socket.
        socket.close(1000, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, final int code, final String reason) {
        HandlerProvider.getHandler().post(new Runnable() {
            @Override
            public void run() {
                state = ConnectionState.CLOSED;
                listener.onClosed(SocketConnection.this, code, reason);
                if (receiver != null) receiver.onClosed(SocketConnection.this, code, reason);
            }
        });
    }

    @Override
    public void onFailure(WebSocket webSocket, final Throwable t, @Nullable final Response response) {
        HandlerProvider.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A connection that is already CLOSED, for example through cancel, stays CLOSED;
                // any other state becomes FAILED. Both listeners hear of the failure either way.
                if (state != ConnectionState.CLOSED) state = ConnectionState.FAILED;
                listener.onFailure(SocketConnection.this, t, response);
                if (receiver != null) receiver.onFailure(SocketConnection.this, t, response);
            }
        });
    }

    @Override
    public Request request() {
        return socket.request();
    }

    @Override
    public long queueSize() {
        return socket.queueSize();
    }

    @Override
    public boolean send(String text) {
        return socket.send(text);
    }

    @Override
    public boolean send(ByteString bytes) {
        return socket.send(bytes);
    }

    @Override
    public boolean close(int code, @Nullable String reason) {
        return socket.close(code, reason);
    }

    @Override
    public void cancel() {
        // CLOSED is set at once, on the calling thread, so getState shows the end straight away.
        // If OkHttp then reports a failure, onFailure leaves CLOSED in place.
        state = ConnectionState.CLOSED;
        socket.cancel();
    }
}
