/*
 * Tests the app's socket client and ConnectionManager's connection race against a LinkServer on
 * loopback port 18901, the port of ANSWERING, where the client the app starts on its own connects.
 * Every SOCKET_STATE and SERVER_MESSAGE event posted through the EventBus is collected into two
 * static lists, which tests clear before waiting for a change. Saved weights outlive a manager, so
 * a fresh ConnectionManager reads what earlier races stored. Tests run in name order: the first
 * uses the app's own link, and later races build on weights saved before them.
 */
package net.elvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.socket.SocketClient;
import com.appsflyer.socket.SocketState;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import eventbus.EventBus;
import eventbus.EventType;
import message.ServerMessage;
import okhttp3.Response;
import payloads.CountResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testing.Await;
import testing.LinkServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocketTest {
    // the first server URL of the manifest; its second one answers nothing
    private static final String ANSWERING = "ws://127.0.0.1:18901/socket";
    /**
     * Each SOCKET_STATE payload, in the order posted.
     */
    private static final List<Object> states = new CopyOnWriteArrayList<>();
    private static final List<ServerMessage> messages = new CopyOnWriteArrayList<>();
    private static LinkServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Started before the app's client reaches it, with a config so that each link gets a
        // config message as it opens.
        server = new LinkServer(18901);
        server.config = "{\"data\":{}}";
        EventBus.getInstance().register((type, data) -> states.add(data), EventType.SOCKET_STATE);
        EventBus.getInstance().register((type, data) -> messages.add((ServerMessage) data), EventType.SERVER_MESSAGE);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.server.shutdown();
    }

    @Before
    public void clientRaceIsDone() {
        // Waits until the app's own race has saved a weight for ANSWERING, so that the weight
        // counts and racer kinds in the tests below start from a settled base.
        Await.until("the client's race to be weighed", () -> ConnectionManager.getInstance().totalWeight(ANSWERING) > 0);
    }

    /**
     * Binds port 0 to get a free port, then closes the socket on leaving the try, so that nothing
     * listens on the returned URL.
     */
    private static String deadUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "ws://127.0.0.1:" + socket.getLocalPort() + "/socket";
        }
    }

    /**
     * Reads the manager's private field current, the race it last started, by reflection; renaming
     * that field makes this throw NoSuchFieldException.
     */
    private static ConnectionRacer racer(ConnectionManager manager) throws Exception {
        java.lang.reflect.Field current = ConnectionManager.class.getDeclaredField("current");
        current.setAccessible(true);
        return (ConnectionRacer) current.get(manager);
    }

    /**
     * Records the race outcome; tests poll these fields through Await.
     */
    static class RaceListener implements ConnectionManager.Listener {
        SocketConnection winner;
        boolean allFailed;

        @Override
        public void onConnected(SocketConnection webSocket, Response response) {
            winner = webSocket;
        }

        @Override
        public void onAllFailed() {
            allFailed = true;
        }
    }

    /**
     * Serialises as {"data":{"label":...}}, as the first test checks on the server side.
     */
    private static CountResponse count(String label) {
        CountResponse message = new CountResponse();
        message.data.label = label;
        return message;
    }

    @Test
    public void a_clientSendsAndReceivesOverItsLink() throws Exception {
        // State To is the open link. send returns true and the server gets the exact JSON within 5
        // s.
        Await.until("the link to open", () -> states.contains(SocketState.State.To));
        messages.clear();
        assertTrue(SocketClient.getInstance().send(count("gem")));
        assertEquals("{\"data\":{\"label\":\"gem\"}}", server.received.poll(5, TimeUnit.SECONDS));

        // A server push comes out as exactly one SERVER_MESSAGE carrying its type and body.
        server.send("notice", "hello");
        Await.until("a server message", () -> !messages.isEmpty());
        assertEquals(1, messages.size());
        assertEquals("notice", messages.get(0).type);
        assertEquals("hello", messages.get(0).body);
    }

    @Test
    public void b_lostLinkIsPostedAndStartedAgainAfterADelay() {
        Await.until("the link to open", () -> states.contains(SocketState.State.To));
        states.clear();
        // The server closes every link with code 1001; the client posts state Tp, and send returns
        // false while the link is down.
        server.closeAll();
        Await.until("the link to be lost", () -> states.contains(SocketState.State.Tp));
        assertFalse(SocketClient.getInstance().send(count("lost")));

        // The reconnect is delayed on the main looper; idling 5 s of looper time makes it due, and
        // the link opens again.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Await.until("the link to open again", () -> states.contains(SocketState.State.To));
        assertTrue(SocketClient.getInstance().send(count("again")));
    }

    @Test
    public void c_immediateRaceHandsOnTheWinnerCancelsTheLoserAndSavesItsWeight() throws Exception {
        // The weight saved for ANSWERING before this race, read through a fresh manager.
        int before = new ConnectionManager().totalWeight(ANSWERING);
        ConnectionManager manager = new ConnectionManager();
        RaceListener listener = new RaceListener();
        // The dead URL is listed first; because ANSWERING already has a weight (see the @Before
        // step), this race is the immediate kind.
        manager.start(new String[]{deadUrl(), ANSWERING}, listener);
        Await.until("a winner", () -> listener.winner != null);

        assertTrue(racer(manager) instanceof ImmediateConnector);
        assertEquals(18901, listener.winner.request().url().port());
        assertEquals(SocketConnection.ConnectionState.OPEN, listener.winner.getState());
        // Every candidate other than the winner is cancelled and left CLOSED.
        for (ConnectionRacer.Candidate candidate : racer(manager).candidates) {
            if (candidate.socket != listener.winner) {
                assertEquals(SocketConnection.ConnectionState.CLOSED, candidate.socket.getState());
            }
        }
        // The win adds one to the winner's saved weight.
        assertEquals(before + 1, new ConnectionManager().totalWeight(ANSWERING));
    }

    @Test
    public void d_delayedRaceTriesOneByOneAndTheNextRaceFollowsTheSavedWeights() throws Exception {
        // A second server on a free port, so that this URL starts with no saved weight.
        LinkServer late = new LinkServer(0);
        String lateUrl = late.url();
        String dead = deadUrl();
        ConnectionManager manager = new ConnectionManager();
        RaceListener listener = new RaceListener();
        // A race over the dead URL alone fails first; listener is reused for the next race.
        manager.start(new String[]{dead}, listener);
        Await.until("the first race to fail", () -> listener.allFailed);

        // This race is the delayed kind: candidates are tried one at a time. Once the first has
        // failed, the late server has had no request, so the next attempt waits on the main
        // looper.
        manager.start(new String[]{dead, lateUrl}, listener);
        ConnectionRacer racer = racer(manager);
        assertTrue(racer instanceof DelayedConnector);
        Await.until("the first candidate to fail",
                () -> racer.candidates[0].socket.getState() == SocketConnection.ConnectionState.FAILED);
        assertEquals(0, late.server.getRequestCount());
        // Two seconds of looper time start the second candidate, and it wins. Its saved weight
        // then reads 2 after this single win.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Await.until("the second candidate to win", () -> listener.winner != null);
        assertEquals(late.server.getPort(), listener.winner.request().url().port());
        assertEquals(2, new ConnectionManager().totalWeight(lateUrl));

        ConnectionManager next = new ConnectionManager();
        // The second start on the same manager replaces the race; only its own listener is
        // checked.
        next.start(new String[]{dead, lateUrl}, new RaceListener());
        RaceListener delayed = new RaceListener();
        next.start(new String[]{dead, lateUrl}, delayed);
        // No looper idling is needed: with lateUrl now weightier, the race does not wait out the
        // delay.
        Await.until("the weightier candidate to win at once", () -> delayed.winner != null);
        assertEquals(late.server.getPort(), delayed.winner.request().url().port());
        late.server.shutdown();
    }

    @Test
    public void e_delayedRaceReportsAllFailed() throws Exception {
        // Same opening as the previous test: a single dead URL fails, then the flag is reset so
        // the next race's report can be seen.
        ConnectionManager manager = new ConnectionManager();
        RaceListener listener = new RaceListener();
        manager.start(new String[]{deadUrl()}, listener);
        Await.until("the first race to fail", () -> listener.allFailed);
        listener.allFailed = false;

        manager.start(new String[]{deadUrl(), deadUrl()}, listener);
        ConnectionRacer racer = racer(manager);
        Await.until("the first candidate to fail",
                () -> racer.candidates[0].socket.getState() == SocketConnection.ConnectionState.FAILED);
        // The first failure alone does not report all failed; the second dead candidate has not
        // been tried yet.
        assertFalse(listener.allFailed);
        // Two seconds of looper time start the last candidate; its failure ends the race with
        // onAllFailed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Await.until("all candidates to fail", () -> listener.allFailed);
    }
}
