/*
 * Runs the SDK from application start. AppContext must hold Robolectric's application, and each of
 * the three engine activities goes from setup to destroy, with the game marked as in the
 * foreground while it runs. The GameServer on the shared local port must then deliver its config
 * over the link, seen as uid player-1 and ratio 30.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import app.settings.ConfigManager;
import app.settings.UidManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;
import testing.Await;

// The start: the application initialises the SDK, then each engine activity runs its lifecycle,
// with the stand-in game server on this machine, which sends its config over the link.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Answers on the port that the SDK connects to; it is stopped after the class so that
        // other classes can take the port.
        server = GameServer.start(18901);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void applicationInitialisesTheSdkAndEachActivityRunsItsLifecycle() {
        assertEquals(RuntimeEnvironment.getApplication(), AppContext.getContext());
        for (Class<? extends Activity> type : new Class[]{
                com.appsflyer.plugin.unity.v1804.UnityPlayerActivity.class,
                com.appsflyer.plugin.unity.v1902.UnityPlayerActivity.class,
                com.appsflyer.plugin.laya.v1.LayaActivity.class}) {
            // setup() creates, starts and resumes the activity, after which gameInForeground must
            // be true.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            assertTrue(AppContext.gameInForeground);
            controller.pause().stop().destroy();
            assertTrue(controller.get().isDestroyed());
        }
        // The config arrives over the link asynchronously, so the uid is polled rather than read
        // once.
        Await.until("the server's config", () -> "player-1".equals(UidManager.getInstance().getUid()));
        assertEquals(30f, ConfigManager.getInstance().getRatio(), 0f);
    }
}
