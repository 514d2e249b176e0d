package com.appsflyer.plugin;

import static org.junit.Assert.assertEquals;
import static testing.Logs.logs;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.appsflyer.BillingIapUnconsumedItem;
import com.appsflyer.BillingItemDetails;
import com.appsflyer.BillingSubscriptionItem;
import com.appsflyer.AppContext;
import com.appsflyer.plugin.laya.v1.LayaActivity;
import com.cocos.lib.CocosActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.billing.BillingManager;
import app.bridge.CocosBridge;
import app.bridge.CocosLegacyBridge;
import org.cocos2dx.lib.Cocos2dxActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnginesTest {

    /**
     * The activity's content frame; tests count its children to see what the activity added there,
     * such as the splash view or the UnityPlayer.
     */
    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    // the first resume of this JVM
    @Test
    public void a_splashShowsOnTheFirstResumeOnlyAndGoesAfterAShortDelay() {
        // setup() runs create, start and resume; the single child right after is the splash.
        ActivityController<LayaActivity> first = Robolectric.buildActivity(LayaActivity.class).setup();
        assertEquals(1, content(first.get()).getChildCount());
        // Advances the paused main looper's clock by 1.5 s and runs the tasks due by then, so the
        // delayed removal of the splash runs without any real waiting.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(0, content(first.get()).getChildCount());

        // A second activity in the same process gets no splash, which is why this test must sort
        // first.
        ActivityController<LayaActivity> second = Robolectric.buildActivity(LayaActivity.class).setup();
        assertEquals(0, content(second.get()).getChildCount());
    }

    @Test
    public void b_layaActivityRunsThePluginCoreAndTheGameHearsJavaScriptCalls() {
        // Resuming marks the game as in the foreground and brings billing up; an invite code then
        // goes to Laya as a RunJS call whose argument is a JSON string literal.
        ActivityController<LayaActivity> activity = Robolectric.buildActivity(LayaActivity.class).setup();
        assertTrue(AppContext.gameInForeground);
        assertTrue(BillingManager.getInstance().isBillingInitSuccess());
        GameCallbacks.getInstance().onInviteCode("FRIEND-1");
        assertEquals(List.of("RunJS onInviteCode(\"FRIEND-1\")"), logs("LayaStandIn"));

        // Pause alone clears the foreground flag; billing is checked only after destroy.
        activity.pause();
        assertFalse(AppContext.gameInForeground);
        activity.stop().destroy();
        assertFalse(BillingManager.getInstance().isBillingInitSuccess());
        // Umeng hears only resume and pause, tagged with the activity's simple name; stop and
        // destroy add nothing there.
        assertEquals(List.of("resume LayaActivity", "pause LayaActivity"), logs("UmengStandIn"));
    }

    @Test
    public void c_unityActivitiesRunTheirPlayerThroughTheLifecycle() {
        // Both Unity versions must give the same player log, apart from newIntent.
        for (Class<? extends Activity> type : List.of(com.appsflyer.plugin.unity.v1804.UnityPlayerActivity.class,
                com.appsflyer.plugin.unity.v1902.UnityPlayerActivity.class)) {
            // Both versions log under the same tag, so the log is cleared before each one.
            ShadowLog.reset();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity activity = controller.get();
            // The UnityPlayer is the first view in the content frame.
            assertTrue(content(activity).getChildAt(0) instanceof UnityPlayer);
            controller.newIntent(new Intent("open"));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            // Together with the two key events, this gives one injectEvent line for each:
            // ACTION_MULTIPLE and ACTION_DOWN both reach the player.
            activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            activity.onLowMemory();
            // A copy of the current configuration, turned to landscape; assertSame then shows the
            // activity takes the change itself instead of being recreated, and the player logs
            // configurationChanged.
            Configuration rotated = new Configuration(activity.getResources().getConfiguration());
            rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
            assertSame(activity, controller.configurationChange(rotated).get());
            // While a Unity activity runs, callbacks go out as UnitySendMessage to the GameSdk
            // object.
            GameCallbacks.getInstance().onReward("level-end");
            controller.pause().stop().destroy();

            List<String> player = logs("UnityStandIn");
            // Only v1902 forwards a new intent to the player. remove(Object) drops that line, or
            // does nothing for v1804, so the list compared next is the same for both versions.
            boolean v1902 = type == com.appsflyer.plugin.unity.v1902.UnityPlayerActivity.class;
            assertEquals(v1902, player.contains("newIntent Intent { act=open }"));
            player.remove("newIntent Intent { act=open }");
            // Creation adds nothing under this tag; the player's lines start at start and end with
            // destroy.
            assertEquals(List.of("start", "resume", "injectEvent KeyEvent", "injectEvent KeyEvent", "injectEvent MotionEvent",
                    "lowMemory", "configurationChanged", "UnitySendMessage GameSdk.onReward(\"level-end\")", "pause", "stop", "destroy"), player);
        }
    }

    @Test
    public void d_duplicateUnityActivityOnAnExistingTaskFinishesAtOnce() {
        // A relaunch brought to the front of a task it does not root: the shadow's task-root flag
        // must be set before create(), because the check happens during creation.
        ActivityController<com.appsflyer.plugin.unity.v1902.UnityPlayerActivity> controller = Robolectric.buildActivity(
                com.appsflyer.plugin.unity.v1902.UnityPlayerActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        // The activity finishes inside onCreate and adds no player; getChildAt on an empty frame
        // gives null.
        assertTrue(controller.get().isFinishing());
        assertNull(content(controller.get()).getChildAt(0));
    }

    @Test
    public void e_eachCallbackReachesTheGameWithItsNameAndItsArgumentAsJson() {
        // A Unity activity is running, so the callbacks below reach UnityStandIn; the reset
        // further down drops its lifecycle lines.
        Robolectric.buildActivity(com.appsflyer.plugin.unity.v1804.UnityPlayerActivity.class).setup();
        BillingItemDetails details = new BillingItemDetails();
        details.id = "gem";
        BillingIapUnconsumedItem unconsumed = new BillingIapUnconsumedItem();
        unconsumed.id = "gem";
        BillingSubscriptionItem subscription = new BillingSubscriptionItem();
        subscription.id = "vip";
        GameCallbacks game = GameCallbacks.getInstance();
        ShadowLog.reset();
        game.onRewardedVideoAdPlayStart("r");
        game.onRewardedVideoAdPlayClicked("r");
        game.onReward("r");
        game.onRewardedVideoAdClosed("r");
        game.onInterstitialAdShow("i");
        game.onInterstitialAdClicked("i");
        game.onInterstitialAdClose("i");
        game.onBannerShow("b");
        game.onBannerClicked("b");
        game.onBannerClose("b");
        // List arguments become JSON arrays; an empty list gives [] rather than nothing.
        game.onBillingIapItemDetails(List.of(details));
        game.onBillingSubscribeItemDetails(List.of());
        game.onBillingIapUnconsumedItemUpdated(List.of(unconsumed));
        game.onBillingSubscribeUpdated(List.of(subscription));
        game.onStuffTurnChanged(true);
        game.onInviteCode("c");
        // Strings arrive quoted and booleans bare. The subscription carries "expireTime":0
        // although only its id was set, while the other items show just their id.
        assertEquals(List.of("onRewardedVideoAdPlayStart(\"r\")", "onRewardedVideoAdPlayClicked(\"r\")", "onReward(\"r\")",
                "onRewardedVideoAdClosed(\"r\")", "onInterstitialAdShow(\"i\")", "onInterstitialAdClicked(\"i\")",
                "onInterstitialAdClose(\"i\")", "onBannerShow(\"b\")", "onBannerClicked(\"b\")", "onBannerClose(\"b\")",
                "onBillingIapItemDetails([{\"id\":\"gem\"}])", "onBillingSubscribeItemDetails([])",
                "onBillingIapUnconsumedItemUpdated([{\"id\":\"gem\"}])",
                "onBillingSubscribeUpdated([{\"id\":\"vip\",\"expireTime\":0}])", "onStuffTurnChanged(true)",
                "onInviteCode(\"c\")"), logs("UnityStandIn").stream().map(line -> line.replace("UnitySendMessage GameSdk.", ""))
                .collect(Collectors.toList()));
    }

    @Test
    public void f_cocosBridgesEvaluateOnTheirEngineOnceTheGameHasInitialised() {
        // init gets the Cocos activity, its bridge and null. gameInitSuccess is set directly
        // because the bridge refuses calls before it is true (see the next test).
        CocosActivity cocos = Robolectric.buildActivity(CocosActivity.class).setup().get();
        AppsFlyerPluginCore.getInstance().init(cocos, new CocosBridge(), null);
        AppsFlyerPluginCore.getInstance().gameInitSuccess = true;
        GameCallbacks.getInstance().onReward("level-end");
        // The evaluation is posted to the main looper, so nothing is logged until it is idled; the
        // log line is the method name followed directly by the JSON argument.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("evalString onReward\"level-end\""), logs("CocosStandIn"));

        // Initialising again with the legacy activity and bridge replaces the Cocos pair;
        // gameInitSuccess is still true from above.
        Cocos2dxActivity legacy = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        AppsFlyerPluginCore.getInstance().init(legacy, new CocosLegacyBridge(), null);
        GameCallbacks.getInstance().onReward("level-end");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("evalString onReward\"level-end\""), logs("Cocos2dxStandIn"));
        // Reset so that the next test starts with the game not initialised.
        AppsFlyerPluginCore.getInstance().gameInitSuccess = false;
    }

    @Test
    public void g_cocosBridgesRefuseBeforeTheGameHasInitialisedAndOnAnotherEngine() {
        CocosActivity cocos = Robolectric.buildActivity(CocosActivity.class).setup().get();
        AppsFlyerPluginCore.getInstance().init(cocos, new CocosBridge(), null);
        // Refused: gameInitSuccess is false, as the previous test left it.
        assertFalse(new CocosBridge().callPlugin("onReward", "\"x\""));

        AppsFlyerPluginCore.getInstance().gameInitSuccess = true;
        // Refused even after initialisation, because the core runs on the CocosActivity and not on
        // the legacy engine.
        assertFalse(new CocosLegacyBridge().callPlugin("onReward", "\"x\""));
        AppsFlyerPluginCore.getInstance().init(Robolectric.buildActivity(Cocos2dxActivity.class).setup().get(),
                new CocosLegacyBridge(), null);
        // After re-initialising on Cocos2dxActivity the roles swap: the new bridge is refused and
        // the legacy one accepts.
        assertFalse(new CocosBridge().callPlugin("onReward", "\"x\""));
        assertTrue(new CocosLegacyBridge().callPlugin("onReward", "\"x\""));
        // The flag is cleared before the looper runs, yet the queued evaluation still happens: the
        // check is made only when callPlugin is called.
        AppsFlyerPluginCore.getInstance().gameInitSuccess = false;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("evalString onReward\"x\""), logs("Cocos2dxStandIn"));
        assertEquals(List.of(), logs("CocosStandIn"));
    }
}
