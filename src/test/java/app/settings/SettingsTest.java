package app.settings;

import static org.junit.Assert.assertEquals;
import static testing.Logs.logs;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.appsflyer.GameSdk;
import com.appsflyer.e_2;
import com.appsflyer.m_2;
import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.b_2;
import com.appsflyer.plugin.laya.v1.LayaActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import app.billing.IntegrityChecker;
import app.helper.AppUtils;
import hg.ConfigResponse;
import hg.StuffSettings.ParentConfig;
import hg.StuffSettings.StuffConfig;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import testing.GameRecorder;

// Hidden strings are "" in this build: the keys and file names below that are "" are the code's own.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    private static ConfigResponse response(String json) {
        return GameSdk.getGson().fromJson(json, ConfigResponse.class);
    }

    private static String zip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    @Test
    public void a_userDataIsKeptAndItsStoredIdStoredOnce() {
        // the stored id's key is "", which the connection weights share: start with none stored
        AppUtils.putSecureString(m_2.mL(), "", "");
        UidManager manager = new UidManager();
        assertEquals("", manager.getUid());

        manager.setUserData(response("{\"data\":{\"uid\":\"u-1\",\"storedId\":\"s-1\"}}").data);
        assertEquals("u-1", manager.getUid());
        assertEquals("s-1", manager.getStoredId());

        new UidManager().setUserData(response("{\"data\":{\"uid\":\"u-2\",\"storedId\":\"s-2\"}}").data);
        assertEquals("s-1", new UidManager().getStoredId());
    }

    // the first resume of this JVM: the attribution stand-in attributes the install there
    @Test
    public void b_attributionChangeRefreshesTheStuffTurnOnceTheGameHasInitialised() {
        ActivityController<LayaActivity> activity = Robolectric.buildActivity(LayaActivity.class).create().start();
        GameRecorder game = new GameRecorder();
        b_2.mJ().a(game);
        AppsFlyerPluginCore.getInstance().gameInitSuccess = true;
        assertEquals("", e_2.mk());

        activity.resume().pause();
        assertEquals(List.of("onStuffTurnChanged false"), game.calls);
        assertFalse(e_2.mk().isEmpty());
        assertEquals(List.of("session resumed", "session paused"), logs("AdjustStandIn"));
        assertEquals(List.of("resume LayaActivity", "pause LayaActivity"), logs("UmengStandIn"));
        AppsFlyerPluginCore.getInstance().gameInitSuccess = false;
    }

    @Test
    public void c_responseBecomesTheConfigItsZipIsInflatedAndItsParamsGiveTheEventTokens() throws Exception {
        m_2.mL().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ConfigManager.getInstance().handleResponse(response("{\"data\":{\"version\":\"5\",\"payload\":{"
                + "\"params\":{\"level_up\":{\"\":\"tok-level\"},\"purchase\":{\"\":\"tok-buy\"}},"
                + "\"rates\":{\"ratio\":30}},\"zipConfig\":{\"version\":\"2\",\"zip\":\"" + zip("zipped text") + "\"}}}"));

        assertEquals("5", ConfigManager.getInstance().getConfigData().version);
        assertEquals(30f, ConfigManager.getInstance().getRatio(), 0f);
        assertEquals("2", ConfigManager.getInstance().getZipConfig().version);
        assertTrue(logs("").contains("zipped text"));

        com.appsflyer.events.c_2.h("level_up", 1);
        e_2.cA("unknown");
        e_2.a("purchase", 0.99, "USD", "GPA.1");
        List<String> tracked = logs("AdjustStandIn");
        assertEquals(List.of("event tok-level", "event tok-buy revenue 0.99 USD order GPA.1"),
                tracked.subList(tracked.size() - 2, tracked.size()));
    }

    @Test
    public void d_withoutAConfigThereAreDefaultsAndASavedOneIsLoadedBack() {
        ConfigManager empty = new ConfigManager();
        assertEquals(0f, empty.getRatio(), 0f);
        assertNull(empty.getConfigData());
        assertNull(empty.getZipConfig());

        // the config and the zip config are saved under the same hidden file name
        AppUtils.writeFile(m_2.mL(), "", "{\"version\":\"9\",\"payload\":{\"rates\":{\"ratio\":7}},\"zip\":\"eJw=\"}", true);
        ConfigManager saved = new ConfigManager();
        assertEquals(7f, saved.getConfigData().payload.rates.ratio, 0f);
        assertEquals(7f, saved.getRatio(), 0f);
        assertEquals("eJw=", saved.getZipConfig().zip);
    }

    @Test
    public void e_stuffControllerKeepsTheFirstConfigMergesLaterOnesAndTellsTheGame() throws Exception {
        StuffController controller = new StuffController();
        GameRecorder game = new GameRecorder();
        b_2.mJ().a(game);
        assertEquals(100f, controller.getStuffRate(), 0f);
        assertFalse(controller.isStuffEnabled());

        StuffConfig first = GameSdk.getGson().fromJson("{\"stuffTurn\":true,\"stuffRate\":50}", StuffConfig.class);
        controller.applyConfig(first, new JSONObject("{\"stuffTurn\":true,\"stuffRate\":50}"));
        assertSame(first, controller.stuffConfig);
        assertTrue(controller.isStuffEnabled());
        assertTrue(AppUtils.getBoolean2(m_2.mL(), "", false));

        // only the fields that the JSON names are merged
        controller.applyConfig(GameSdk.getGson().fromJson("{\"stuffTurn\":false,\"stuffRate\":20}", StuffConfig.class),
                new JSONObject("{\"stuffRate\":20}"));
        assertEquals(20f, controller.getStuffRate(), 0f);
        assertTrue(controller.isStuffEnabled());
        controller.applyConfig(GameSdk.getGson().fromJson("{\"stuffTurn\":false}", StuffConfig.class),
                new JSONObject("{\"stuffTurn\":false}"));
        assertFalse(controller.isStuffEnabled());
        assertEquals(List.of("onStuffTurnChanged true", "onStuffTurnChanged false"), game.calls);

        controller.applyParentConfig(GameSdk.getGson().fromJson("{\"stuffConfig\":{\"stuffTurn\":true,\"stuffRate\":40}}",
                ParentConfig.class), new JSONObject("{}"));
        controller.applyParentConfig(GameSdk.getGson().fromJson("{\"stuffConfig\":{\"stuffTurn\":false,\"stuffRate\":10}}",
                ParentConfig.class), new JSONObject("{\"\":{\"stuffRate\":10}}"));
        assertEquals(10f, controller.getParentConfig().stuffConfig.stuffRate, 0f);
        assertTrue(controller.getParentConfig().stuffConfig.stuffTurn);

        controller.setInviteCode("");
        controller.setInviteCode("FRIEND-1");
        assertEquals("onInviteCode \"FRIEND-1\"", game.calls.get(game.calls.size() - 1));
        assertEquals("FRIEND-1", controller.inviteCode);
    }

    @Test
    public void f_zipConfigThatDoesNotInflateIsKeptWithoutText() {
        m_2.mL().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ConfigManager manager = new ConfigManager();
        int logged = logs("").size();
        manager.handleResponse(response("{\"data\":{\"zipConfig\":{\"version\":\"3\",\"zip\":\"bm90IHppcHBlZA==\"}}}"));
        assertEquals("3", manager.getZipConfig().version);
        assertEquals(logged, logs("").size());
    }

    @Test
    public void g_integrityCheckerTellsEmulatorsAndTrustsNoPackageWithHiddenNames() {
        assertFalse(IntegrityChecker.getInstance().isEmulator());
        assertFalse(IntegrityChecker.getInstance().isTrusted());
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64");
        assertTrue(IntegrityChecker.getInstance().isEmulator());
    }
}
