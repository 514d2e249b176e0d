/*
 * Opens the candidates one at a time, with growing delays on the main looper, and keeps the first
 * socket that opens. That first open stops further scheduling, cancels and clears every other
 * started socket, records the winner's weight and reports it to the manager.
 */
package net.elvilio;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import strings.StringDecoder;

public class DelayedConnector extends ConnectionRacer {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int attemptIndex = 0;

    DelayedConnector(ConnectionManager manager) {
        super(manager);
    }

    @Override
    String getName(){
        return StringDecoder.decode(new byte[]{}, "");
    }

    WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (connected) return;
            connected = true;
            // Removing the pending runnable keeps candidates that have not started yet from being
            // opened after a winner exists.
            mHandler.removeCallbacks(mRunnable);
            for (int i = 0; i < candidates.length; i++) {
                Candidate t = candidates[i];
                if (t == null || t.socket == null)continue;
                if (t.socket == webSocket) {
                    activeCandidate = t;
                    if (t.attempt != 0) {
                        // A winner at attempt 0 keeps weight 0; a winner at attempt 2 gets 2 * 3 -
                        // 1 = 5, which raises that URL's score in later rankings.
                        t.weightRecord.setWeight(t.attempt * 3 - 1);
                    }
                } else {
                    t.socket.cancel();
                    candidates[i] = null;
                }
            }
            manager.saveWeights();
            manager.onConnected(DelayedConnector.this, (SocketConnection) webSocket, response);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onAllFailed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onAllFailed();
        }
    };
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The first candidate opens at once, the second 2 s later and the third 3 s after
            // that, since each delay is (new index + 1) * 1000 ms.
            if (attemptIndex > candidates.length-1) return;
            Candidate candidate = candidates[attemptIndex];
            candidate.attempt = attemptIndex;
            candidate.socket = new SocketConnection(candidate.url, socketListener);
            // Opening the last candidate schedules nothing further.
            if (attemptIndex >= candidates.length -1) return;
            attemptIndex++;
            mHandler.postDelayed(mRunnable, (attemptIndex + 1) * 1000);
        }
    };

    @Override
    public void connect() {
        super.connect();
        mRunnable.run();
    }
}
