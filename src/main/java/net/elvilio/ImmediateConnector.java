/*
 * Opens a socket to every candidate at once; the first to open becomes the active one and is
 * reported to the manager, while later opens are only numbered. finishIfDone settles the race once
 * nothing is still connecting, or a winner exists and at most one socket is still connecting. It
 * then writes weights and cancels every socket except the winner.
 */
package net.elvilio;

import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import strings.StringDecoder;

public class ImmediateConnector extends ConnectionRacer {
    private int openCount = 0;

    @Override
    String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }


    WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {

            for (int i = 0; i < candidates.length; i++) {
                Candidate t = candidates[i];
                if (t == null || t.socket == null)
                    continue;
                if (t.socket == webSocket) {
                    successCount++;
                    // order counts opens from 1, so the fastest socket gets 1, later ones get 2, 3
                    // and so on, and sockets that never open keep 0.
                    t.order = ++openCount;
                    if (!connected) {
                        connected = true;
                        activeCandidate = t;
                        manager.onConnected(ImmediateConnector.this, (SocketConnection) webSocket, response);
                    }
                }
            }
            finishIfDone();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            finishIfDone();
            onAllFailed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            finishIfDone();
            onAllFailed();
        }
    };

    private int successCount;
    private boolean finished;

    ImmediateConnector(ConnectionManager manager) {
        super(manager);
    }

    // Once the race is settled, records weights from the open order and cancels the losing sockets.
    private void finishIfDone() {
        if (finished) return;
        int count = 0;
        for (Candidate c : candidates) {
            if (c.socket.getState() == SocketConnection.ConnectionState.CONNECTING) count++;
        }
        if ((connected && count <= 1) || count == 0) {
            finished = true;
            for (Candidate c : candidates) {
                if (c.order != 0 && c.order != candidates.length) {
                    // With 3 candidates and 2 opens, order 1 gets 2 * 3 - 1 - 2 - 1 = 2 and order
                    // 2 gets 1. An order equal to the candidate count gets no weight, and neither
                    // do unopened sockets.
                    c.weightRecord.setWeight(2 * candidates.length - c.order - successCount - 1);
                }
                if (c != activeCandidate) c.socket.cancel();
            }
            manager.saveWeights();
        }
    }

    @Override
    public void connect() {
        super.connect();
        for (Candidate candidate : candidates) {
            candidate.socket = new SocketConnection(candidate.url, socketListener);
        }
    }
}
