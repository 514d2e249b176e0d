/*
 * Drives billing end to end under Robolectric. A LinkServer on a local port plays the game server,
 * BillingClient is stocked with two products, and a GameRecorder captures the calls that billing
 * makes back into the game. Each test calls startGame, which builds a LayaActivity, waits for the
 * link to open, drops it and waits for it to reopen so that the products are refreshed, and then
 * reads what BillingManager sent through nextSent. The states and messages lists collect EventBus
 * events for every test. Tests run in name order and share the server and the singletons, so later
 * tests build on purchases and stuff settings left by earlier ones.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppContext;
import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.GameCallbacks;
import com.appsflyer.plugin.laya.v1.LayaActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.billing2.BillingFacade;
import app.helper.AppUtils;
import app.settings.StuffController;
import eventbus.EventBus;
import eventbus.EventType;
import hg.StuffSettings.StuffConfig;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.Await;
import testing.GameRecorder;
import testing.LinkServer;

// The SKU types, message types, JSON keys and file names that the code hides are "" in this build.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingTest {
    /**
     * Package name that purchases carry: tests c and e expect it in packageName, and test f also
     * finds it as the subscription's id.
     */
    private static final String PACKAGE = "com.appsflyer.game";
    /**
     * Every SOCKET_STATE payload seen since the last clear. CopyOnWriteArrayList lets the listener
     * add while Await iterates with contains, and that iteration never throws
     * ConcurrentModificationException.
     */
    private static final List<Object> states = new CopyOnWriteArrayList<>();
    /**
     * SERVER_MESSAGE payloads. stuff() compares the size before and after a send to know that the
     * settings have arrived.
     */
    private static final List<Object> messages = new CopyOnWriteArrayList<>();
    /**
     * Opened on port 18901 once for the class; the other test classes open the same port after
     * this one shuts it down.
     */
    private static LinkServer server;
    /**
     * The activity from the latest startGame: test e pauses and resumes it, and test h hands it to
     * onActivityResumed.
     */
    private static ActivityController<LayaActivity> activity;
    /**
     * Records the game's plugin callbacks as strings such as "onBillingIapItemDetails [...]". Each
     * startGame replaces it.
     */
    private static GameRecorder game;

    /**
     * Runs once before all tests: it starts the server, listens for both event types, and stocks
     * "gem" at 990000 micros with an original price and "vip" at 4990000 micros without one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new LinkServer(18901);
        EventBus.getInstance().register((type, data) -> states.add(data), EventType.SOCKET_STATE);
        EventBus.getInstance().register((type, data) -> messages.add(data), EventType.SERVER_MESSAGE);
        // These gem fields are what test a expects the game to receive: price $0.99 and
        // originalPrice $1.99.
        BillingClient.stock(new SkuDetails("{\"productId\":\"gem\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"original_price\":\"$1.99\"}"));
        // vip is asked for only in test f, where it is configured as a subscription SKU.
        BillingClient.stock(new SkuDetails("{\"productId\":\"vip\",\"type\":\"\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}"));
    }

    @AfterClass
    public static void stopServer() throws IOException {
        // Frees the port for the next class that opens a server on it.
        server.server.shutdown();
    }

    // the config that the server sends as the link opens
    private static void configure(String skus) {
        // skus becomes payload.billingSettings.skus, which tells billing which product ids to
        // query. The value stays set until it is replaced, so tests b to e reuse test a's list and
        // g and h reuse test f's list.
        server.config = "{\"data\":{\"uid\":\"player-1\",\"storedId\":\"s-1\","
                + "\"payload\":{\"billingSettings\":{\"skus\":" + skus + "}}}}";
    }

    // the game's activity attaches billing; then the link opens (again), which refreshes the products
    private static void startGame() {
        // Drops messages from earlier tests so that nextSent sees only what this run sends.
        server.received.clear();
        // setup() takes the activity through create, start and resume, which attaches billing.
        activity = Robolectric.buildActivity(LayaActivity.class).setup();
        game = new GameRecorder();
        GameCallbacks.getInstance().setCallPluginApi(game);
        // The first open must be seen before the link is dropped; otherwise Tp could come from an
        // earlier connection.
        Await.until("the link to open", () -> states.contains(com.appsflyer.socket.SocketState.State.To));
        // Clearing here makes the two waits below see only states that arrive after it, and
        // closing every server socket forces the client to reconnect.
        states.clear();
        server.closeAll();
        Await.until("the link to be lost", () -> states.contains(com.appsflyer.socket.SocketState.State.Tp));
        // Advances the main looper by five seconds, so tasks the client posted with delays up to
        // that span run without real waiting.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // This second open triggers the product refresh that test a checks.
        Await.until("the link to open again", () -> states.contains(com.appsflyer.socket.SocketState.State.To));
    }

    /**
     * Blocks until the server holds a message and then removes it, so repeated calls return
     * messages in arrival order.
     */
    private static String nextSent() {
        Await.until("a message to the server", () -> !server.received.isEmpty());
        return server.received.poll();
    }

    /**
     * Counting before the send means the wait ends only on a message that arrived after it; the
     * controller's config is then returned for the test to edit.
     */
    private static StuffConfig stuff(String json) {
        int before = messages.size();
        server.send("stuff", "{\"stuffConfig\":" + json + "}");
        Await.until("the stuff settings", () -> messages.size() > before);
        return StuffController.getInstance().stuffConfig;
    }

    @Test
    public void a_openLinkRefreshesTheProductsAndTheGameGetsTheInAppDetails() {
        configure("{\"inAppSkus\":[{\"productId\":\"gem\"},{\"productId\":\"unknown\"}]}");
        startGame();
        assertEquals(List.of("onBillingIapItemDetails [{\"id\":\"gem\",\"price\":\"$0.99\",\"originalPrice\":\"$1.99\",\"type\":\"\"}]"),
                game.calls);
        assertTrue(BillingManager.getInstance().isBillingInitSuccess());
    }

    @Test
    public void b_unpaidFlowEndsWithoutSendingAnything() throws Exception {
        startGame();
        BillingFacade.launchBillingFlow("gem");
        assertNotNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void c_paidInAppPurchaseIsConsumedAndSentToTheServer() throws Exception {
        startGame();
        BillingClient.payNextFlow();
        BillingFacade.launchBillingFlow("gem");
        JSONObject data = new JSONObject(nextSent()).getJSONObject("data");
        assertEquals("signature-1", data.getString("sign"));
        assertEquals(PACKAGE, data.getString("packageName"));
        // token holds the purchase's JSON as a string, so it is parsed a second time.
        JSONObject purchase = new JSONObject(data.getString("token"));
        assertEquals("gem", purchase.getString("productId"));
        assertEquals("GPA.STANDIN-1", purchase.getString("orderId"));
    }

    @Test
    public void d_consumedLabelIsSentOnce() throws Exception {
        startGame();
        BillingManager.getInstance().consumeBillingIapPurchase("label-1");
        BillingManager.getInstance().consumeBillingIapPurchase("label-1");
        assertEquals("{\"data\":{\"label\":\"label-1\"}}", nextSent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void e_pendingOrdersAreSavedOnPauseReadBackOnResumeAndSentWhenTheProductsRefresh() throws Exception {
        startGame();
        activity.pause();
        // Keys are order ids; each value is the message to send, with data holding token, sign and
        // packageName.
        AppUtils.writeFile(AppContext.getContext(), "", "{\"order-9\":{\"data\":{\"token\":\"{\\\"orderId\\\":\\\"order-9\\\"}\","
                + "\"sign\":\"sig-9\",\"packageName\":\"" + PACKAGE + "\"}}}", true);
        // If resume did not load the file, this pause would save the in-memory orders without
        // order-9, and the check below would fail.
        activity.resume().pause();
        assertTrue(AppUtils.readFile(AppContext.getContext(), "", true).contains("order-9"));
        activity.resume();

        // A fresh link open refreshes the products, which resends the saved orders.
        startGame();
        JSONObject data = new JSONObject(nextSent()).getJSONObject("data");
        assertEquals("sig-9", data.getString("sign"));
        assertEquals("{\"orderId\":\"order-9\"}", data.getString("token"));
        activity.pause();
    }

    @Test
    public void f_paidSubscriptionIsSentForVerificationUnlessItIsLive() throws Exception {
        configure("{\"inAppSkus\":[{\"productId\":\"gem\"}],\"subscriptionSkus\":[{\"productId\":\"vip\"}]}");
        startGame();
        BillingClient.payNextFlow();
        BillingFacade.launchBillingFlow("vip");
        // the purchase's hidden id key is "": the subscription's id there is the package name
        assertEquals("{\"data\":{\"orderId\":\"" + PACKAGE + "\",\"packageName\":\"" + PACKAGE + "\",\"orderNo\":\""
                + PACKAGE + "\",\"productId\":\"" + PACKAGE + "\"}}", nextSent());

        // expireTime is in seconds, as test h shows when the same value reaches the game
        // multiplied by 1000; adding 3600 puts it one hour ahead.
        long future = System.currentTimeMillis() / 1000 + 3600;
        // The item's id is PACKAGE because that is the id the subscription purchase carried in the
        // message above.
        stuff("{\"items\":[{\"id\":\"" + PACKAGE + "\",\"expireTime\":" + future + ",\"orderId\":\"o-vip\"}]}");
        BillingClient.payNextFlow();
        BillingFacade.launchBillingFlow("vip");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void g_serverMessageDropsExpiredSubscriptionsAndQueriesThePurchasesAgain() throws Exception {
        startGame();
        server.received.clear();
        StuffConfig config = StuffController.getInstance().stuffConfig;
        // Moves the first item, left by test f, a minute into the past so that it counts as
        // expired.
        config.items.get(0).expireTime = System.currentTimeMillis() / 1000 - 60;

        server.send("", "expired");
        // both kinds of purchase are queried, and each finds the two subscriptions paid before
        for (int i = 0; i < 4; i++) {
            // Each resend carries PACKAGE as orderNo, the id the subscription purchases carry.
            assertEquals(PACKAGE, new JSONObject(nextSent()).getJSONObject("data").getString("orderNo"));
        }
    }

    @Test
    public void h_resumeSyncsTheSubscribedAndUnconsumedItemsToTheGame() throws Exception {
        long expire = System.currentTimeMillis() / 1000 + 3600;
        stuff("{\"items\":[{\"id\":\"vip\",\"expireTime\":" + expire + ",\"orderId\":\"o-vip\"},"
                + "{\"id\":\"gem\",\"expireTime\":0,\"orderId\":\"o-gem\"}]}");
        // The game gets the expiry in milliseconds: an expireTime of 3600 seconds would arrive as
        // 3600000.
        String subscribed = "onBillingSubscribeUpdated [{\"id\":\"vip\",\"expireTime\":" + expire * 1000 + "}]";
        game.calls.clear();
        AppsFlyerPluginCore.getInstance().onActivityResumed(activity.get());
        assertEquals(List.of("onBillingIapUnconsumedItemUpdated [{\"id\":\"gem\",\"orderId\":\"o-gem\"}]", subscribed), game.calls);

        // Consuming o-gem sends its label once and removes it from the unconsumed list at the next
        // resume.
        BillingManager.getInstance().consumeBillingIapPurchase("o-gem");
        assertEquals("{\"data\":{\"label\":\"o-gem\"}}", nextSent());
        game.calls.clear();
        AppsFlyerPluginCore.getInstance().onActivityResumed(activity.get());
        assertEquals(List.of("onBillingIapUnconsumedItemUpdated []", subscribed), game.calls);

        // an order no longer reported is forgotten, so that it is sent again
        stuff("{\"items\":[{\"id\":\"vip\",\"expireTime\":" + expire + ",\"orderId\":\"o-vip\"}]}");
        // This resume runs with settings that no longer list o-gem, which drops it from the
        // consumed record; otherwise the next consume would be ignored as a repeat, as in test d.
        AppsFlyerPluginCore.getInstance().onActivityResumed(activity.get());
        BillingManager.getInstance().consumeBillingIapPurchase("o-gem");
        assertEquals("{\"data\":{\"label\":\"o-gem\"}}", nextSent());
    }
}
