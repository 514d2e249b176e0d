/*
 * Checks how server settings reach the SDK. Config messages over the link set UidManager's user
 * data, ConfigManager's config, ratio and zip config, and the tokens for tracked events. Stuff
 * messages set StuffController and tell the game, and messages that cannot be used are logged and
 * ignored. A LinkServer on the shared local port plays the server, and states records each link
 * state with the user id at that moment. Tests run in name order: a to d share the singletons and
 * one link, while e to h build fresh UidManager, ConfigManager and StuffController objects to
 * check defaults, saved files and merging on their own.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static testing.Logs.logs;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.appsflyer.GameSdk;
import com.appsflyer.Attribution;
import com.appsflyer.AppContext;
import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.GameCallbacks;
import com.appsflyer.plugin.laya.v1.LayaActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;

import app.billing.IntegrityChecker;
import app.helper.AppUtils;
import eventbus.EventBus;
import eventbus.EventType;
import hg.ConfigResponse;
import hg.StuffSettings.ParentConfig;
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
import org.robolectric.shadows.ShadowBuild;

import testing.Await;
import testing.GameRecorder;
import testing.LinkServer;

// Hidden strings are "" in this build: the keys and file names below that are "" are the code's own.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    // each change of the link's state, with the user's id at that moment
    private static final List<String> states = new CopyOnWriteArrayList<>();
    /**
     * Started once for the class. The SDK opens its link to it without being asked, so tests only
     * wait for the socket.
     */
    private static LinkServer server;

    /**
     * Registering before any test means the first SOCKET_STATE event is also recorded, together
     * with the uid of that moment.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        server = new LinkServer(18901);
        EventBus.getInstance().register((type, data) -> states.add(data + " " + UidManager.getInstance().getUid()),
                EventType.SOCKET_STATE);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        // Frees the port for the next class that uses it.
        server.server.shutdown();
    }

    private static ConfigResponse response(String json) {
        // Uses the SDK's own Gson, so the JSON is read into ConfigResponse exactly as the SDK
        // would read it.
        return GameSdk.getGson().fromJson(json, ConfigResponse.class);
    }

    /**
     * Deflates the UTF-8 bytes with zlib framing and Base64-encodes the result, the form the
     * zipConfig's zip field carries; test a expects the inflated text in the logs.
     */
    private static String zip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    @Test
    public void a_configFromTheServerGivesTheUserDataTheConfigItsZipAndTheEventTokensThenOpensTheLink() throws Exception {
        // The app is made debuggable before any config arrives, as test h also does before it
        // counts log lines.
        AppContext.getContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Once the socket exists, idling the main looper shows that no state is published while no
        // config has been sent.
        Await.until("the link to be made", () -> !server.sockets.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), states);

        // params maps each event name to an object holding its token, rates.ratio becomes getRatio
        // (30 here), and zipConfig carries a version and the deflated text.
        server.send("config", "{\"data\":{\"uid\":\"u-1\",\"storedId\":\"s-1\",\"version\":\"5\",\"payload\":{"
                + "\"params\":{\"level_up\":{\"\":\"tok-level\"},\"purchase\":{\"\":\"tok-buy\"}},"
                + "\"rates\":{\"ratio\":30}},\"zipConfig\":{\"version\":\"2\",\"zip\":\"" + zip("zipped text") + "\"}}}");
        Await.until("the link to open", () -> !states.isEmpty());
        assertEquals(List.of("To u-1"), states);
        assertEquals("s-1", UidManager.getInstance().getStoredId());
        assertEquals("5", ConfigManager.getInstance().getConfigData().version);
        assertEquals(30f, ConfigManager.getInstance().getRatio(), 0f);
        assertEquals("2", ConfigManager.getInstance().getZipConfig().version);
        assertTrue(logs("").contains("zipped text"));

        // level_up reaches the attribution log with its token; unknown has no entry in params and
        // logs nothing, which is why only two new lines are expected.
        com.appsflyer.events.EventTracker.trackIntEvent("level_up", 1);
        Attribution.trackEvent("unknown");
        Attribution.trackRevenue("purchase", 0.99, "USD", "GPA.1");
        // Only the last two lines are compared, because the list can hold lines from earlier
        // calls.
        List<String> tracked = logs("AdjustStandIn");
        assertEquals(List.of("event tok-level", "event tok-buy revenue 0.99 USD order GPA.1"),
                tracked.subList(tracked.size() - 2, tracked.size()));
    }

    // the first resume of this JVM: the attribution stand-in attributes the install there
    @Test
    public void b_attributionChangeRefreshesTheStuffTurnOnceTheGameHasInitialised() {
        // With gameInitSuccess set, the attribution change during the first resume pushes the
        // stuff turn to the game; it is false because no stuff settings have arrived yet.
        ActivityController<LayaActivity> activity = Robolectric.buildActivity(LayaActivity.class).create().start();
        GameRecorder game = new GameRecorder();
        GameCallbacks.getInstance().setCallPluginApi(game);
        AppsFlyerPluginCore.getInstance().gameInitSuccess = true;
        assertEquals("", Attribution.getAttributionId());

        // Both logs must show the resume and the pause forwarded in order.
        activity.resume().pause();
        assertEquals(List.of("onStuffTurnChanged false"), game.calls);
        assertFalse(Attribution.getAttributionId().isEmpty());
        assertEquals(List.of("session resumed", "session paused"), logs("AdjustStandIn"));
        assertEquals(List.of("resume LayaActivity", "pause LayaActivity"), logs("UmengStandIn"));
        // Reset so that later tests do not see the game as initialised.
        AppsFlyerPluginCore.getInstance().gameInitSuccess = false;
    }

    @Test
    public void c_stuffSettingsAndTheInviteCodeFromTheServerReachTheControllerAndTheGame() {
        GameRecorder game = new GameRecorder();
        GameCallbacks.getInstance().setCallPluginApi(game);
        server.send("stuff", "{\"stuffConfig\":{\"stuffTurn\":true,\"stuffRate\":50},"
                + "\"parentConfig\":{\"stuffConfig\":{\"stuffTurn\":true,\"stuffRate\":40}},\"inviteCode\":\"FRIEND-1\"}");
        // The invite code is what the game hears last, so waiting on it covers the whole message.
        Await.until("the invite code", () -> "FRIEND-1".equals(StuffController.getInstance().inviteCode));
        assertEquals(List.of("onStuffTurnChanged true", "onInviteCode \"FRIEND-1\""), game.calls);
        assertEquals(50f, StuffController.getInstance().getStuffRate(), 0f);
        assertEquals(40f, StuffController.getInstance().getParentConfig().stuffConfig.stuffRate, 0f);
    }

    @Test
    public void d_messagesThatAreNotJsonAndAConfigWithoutDataChangeNothing() {
        Object config = ConfigManager.getInstance().getConfigData();
        server.send("config", "not json");
        server.send("config", "{}");
        server.send("stuff", "not json");
        server.send("stuff", "{\"inviteCode\":\"AFTER\"}");
        Await.until("the last message", () -> "AFTER".equals(StuffController.getInstance().inviteCode));
        // assertSame proves the config object was not replaced, not just that an equal one is
        // present.
        assertSame(config, ConfigManager.getInstance().getConfigData());
        assertEquals("u-1", UidManager.getInstance().getUid());
        assertEquals(List.of("To u-1"), states);
        // The stuff message without stuffConfig was taken, so it adds no line.
        assertEquals(List.of("settings not taken: not json", "settings not taken: {}", "settings not taken: not json"),
                logs("ServerSettings"));
    }

    @Test
    public void e_storedIdIsStoredOnce() {
        // the stored id's key is "", which the connection weights share: start with none stored
        AppUtils.putSecureString(AppContext.getContext(), "", "");
        // A second UidManager with another storedId does not replace the first, and a third reads
        // s-1 back, so the stored id outlives the instance and is written only once.
        new UidManager().setUserData(response("{\"data\":{\"uid\":\"u-1\",\"storedId\":\"s-1\"}}").data);
        new UidManager().setUserData(response("{\"data\":{\"uid\":\"u-2\",\"storedId\":\"s-2\"}}").data);
        assertEquals("s-1", new UidManager().getStoredId());
    }

    @Test
    public void f_withoutAConfigThereAreDefaultsAndASavedOneIsLoadedBack() {
        // With no saved file, the ratio is 0 and there is neither a config nor a zip config.
        ConfigManager empty = new ConfigManager();
        assertEquals(0f, empty.getRatio(), 0f);
        assertNull(empty.getConfigData());
        assertNull(empty.getZipConfig());

        // the config and the zip config are saved under the same hidden file name
        AppUtils.writeFile(AppContext.getContext(), "", "{\"version\":\"9\",\"payload\":{\"rates\":{\"ratio\":7}},\"zip\":\"eJw=\"}", true);
        // A new instance reads the saved file when constructed: the ratio comes from
        // payload.rates.ratio, and the zip config from the same JSON's zip field.
        ConfigManager saved = new ConfigManager();
        assertEquals(7f, saved.getConfigData().payload.rates.ratio, 0f);
        assertEquals(7f, saved.getRatio(), 0f);
        assertEquals("eJw=", saved.getZipConfig().zip);
    }

    @Test
    public void g_stuffControllerKeepsTheFirstConfigMergesLaterOnesAndTellsTheGame() throws Exception {
        StuffController controller = new StuffController();
        GameRecorder game = new GameRecorder();
        GameCallbacks.getInstance().setCallPluginApi(game);
        assertEquals(100f, controller.getStuffRate(), 0f);
        assertFalse(controller.isStuffEnabled());

        StuffConfig first = GameSdk.getGson().fromJson("{\"stuffTurn\":true,\"stuffRate\":50}", StuffConfig.class);
        controller.applyConfig(first, new JSONObject("{\"stuffTurn\":true,\"stuffRate\":50}"));
        assertSame(first, controller.stuffConfig);
        assertTrue(controller.isStuffEnabled());
        // The enabled state is also saved as a boolean preference.
        assertTrue(AppUtils.getBoolean(AppContext.getContext(), "", false));

        // only the fields that the JSON names are merged
        controller.applyConfig(GameSdk.getGson().fromJson("{\"stuffTurn\":false,\"stuffRate\":20}", StuffConfig.class),
                new JSONObject("{\"stuffRate\":20}"));
        assertEquals(20f, controller.getStuffRate(), 0f);
        assertTrue(controller.isStuffEnabled());
        controller.applyConfig(GameSdk.getGson().fromJson("{\"stuffTurn\":false}", StuffConfig.class),
                new JSONObject("{\"stuffTurn\":false}"));
        assertFalse(controller.isStuffEnabled());
        assertEquals(List.of("onStuffTurnChanged true", "onStuffTurnChanged false"), game.calls);

        // The parent config follows the same rule one level down. The first call keeps turn true
        // and rate 40 despite its empty JSON; the second merges only the nested stuffRate, so
        // stuffTurn stays true.
        controller.applyParentConfig(GameSdk.getGson().fromJson("{\"stuffConfig\":{\"stuffTurn\":true,\"stuffRate\":40}}",
                ParentConfig.class), new JSONObject("{}"));
        controller.applyParentConfig(GameSdk.getGson().fromJson("{\"stuffConfig\":{\"stuffTurn\":false,\"stuffRate\":10}}",
                ParentConfig.class), new JSONObject("{\"\":{\"stuffRate\":10}}"));
        assertEquals(10f, controller.getParentConfig().stuffConfig.stuffRate, 0f);
        assertTrue(controller.getParentConfig().stuffConfig.stuffTurn);

    }

    @Test
    public void h_zipConfigThatDoesNotInflateIsKeptWithoutText() {
        AppContext.getContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ConfigManager manager = new ConfigManager();
        // Counting the log lines before the call shows that the failed inflate adds none.
        int logged = logs("").size();
        manager.handleResponse(response("{\"data\":{\"zipConfig\":{\"version\":\"3\",\"zip\":\"bm90IHppcHBlZA==\"}}}"));
        assertEquals("3", manager.getZipConfig().version);
        assertEquals(logged, logs("").size());
    }

    @Test
    public void i_integrityCheckerTellsEmulatorsAndTrustsNoPackageWithHiddenNames() {
        assertFalse(IntegrityChecker.getInstance().isEmulator());
        assertFalse(IntegrityChecker.getInstance().isTrusted());
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64");
        assertTrue(IntegrityChecker.getInstance().isEmulator());
    }
}
