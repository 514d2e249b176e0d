/*
 * Base for a race that opens WebSockets to the manager's URLs. connect builds one candidate per
 * URL, ranks them by past weight, highest first, and registers a new weight entry for each.
 * Subclasses then open the sockets and call onAllFailed from their close and failure callbacks.
 */
package net.elvilio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ConnectionRacer {
    Candidate activeCandidate;
    protected boolean connected = false;
    protected Candidate[] candidates;
    protected final ConnectionManager manager;

    ConnectionRacer(ConnectionManager manager) {
        this.manager = manager;
    }

    abstract String getName();

    /**
     * score is the URL's past weight and weightRecord is this attempt's entry; order and attempt
     * are set by the subclass that opens the socket.
     */
    class Candidate {
        String url;
        SocketConnection socket;
        public int order;
        public int score;
        public int attempt;
        public ConnectionManager.WeightEntry weightRecord;
    }

    public void connect() {
        String[] urls = manager.urls;
        List<Candidate> list = new ArrayList<>();
        for (String url : urls) {
            Candidate c = new Candidate();
            c.url = url;
            c.score = manager.totalWeight(url);
            c.weightRecord = manager.addAttempt(url);
            list.add(c);
        }

        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCandidates((Candidate) o1, (Candidate) o2);
            }

            public int compareCandidates(Candidate o1, Candidate o2) {
                // Sorts by score, highest first. Collections.sort is stable, so scores [2, 7, 2]
                // give the 7 first, then the two 2s in input order.
                int delta = o1.score - o2.score;
                if (delta > 0) return -1;
                else if (delta < 0) return 1;
                return 0;
            }
        });
        candidates = new Candidate[urls.length];
        list.toArray(candidates);
    }

    // detect if all candidate connections are closed or failed.
    protected void onAllFailed() {
        int count = 0;
        for (int i = 0; i < candidates.length; i++) {
            Candidate t = candidates[i];
            // Null slots and candidates without a socket are not counted, so the manager hears
            // only when every slot holds a FAILED or CLOSED socket.
            if (t != null && t.socket != null && (t.socket.getState() == SocketConnection.ConnectionState.FAILED || t.socket.getState() == SocketConnection.ConnectionState.CLOSED))
                count++;
        }
        if (count == candidates.length) {
            manager.onAllFailed(ConnectionRacer.this);
        }
    }
}
