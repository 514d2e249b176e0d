/*
 * Drives the ad managers end to end on a Robolectric Unity activity. A GameRecorder is set as the
 * game's plugin and its calls list collects each callback. shownAd finds ad views by their tag,
 * and loads counts the "load <unit>:" lines logged under MaxStandIn. The tests run in name order
 * and share one activity and the managers' singletons, so later tests inherit ad units and loaded
 * ads from earlier ones. A LinkServer on port 18901 receives the tracked reports that the last
 * test checks.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.Logs.logs;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.StandInAds;
import com.appsflyer.GameSdk;
import com.appsflyer.events.EventTracker;
import com.appsflyer.plugin.GameCallbacks;
import com.appsflyer.plugin.unity.v1804.UnityPlayerActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.settings.ConfigManager;
import app.settings.StuffController;
import hg.ConfigResponse;
import hg.StuffSettings.StuffConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testing.GameRecorder;
import testing.LinkServer;

// the ads package follows Robolectric's clock, so that a test can let 45 seconds pass
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"ads."})
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {
    // Started once for the class and shut down after it; the reports test polls its queue.
    private static LinkServer server;
    private static Activity activity;
    private GameRecorder game;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new LinkServer(18901);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.server.shutdown();
    }

    // one game activity for all, as a game has: the rewarded ads are kept with the activity they were made for
    @Before
    public void startGame() {
        if (activity == null) {
            activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        }
        // Each test gets a fresh recorder, so its calls list starts empty while the activity and
        // the managers carry over.
        game = new GameRecorder();
        GameCallbacks.getInstance().setCallPluginApi(game);
    }

    private View shownAd(String tag) {
        // Searches the whole window, so it finds an ad view wherever it was added; null means no
        // such view is shown.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static long loads(String adUnitId) {
        // Counts every load of the unit logged so far in the run. That is why the tests compare
        // counts before and after a step rather than absolute numbers.
        return logs("MaxStandIn").stream().filter(line -> line.startsWith("load " + adUnitId + ":")).count();
    }

    private static void ratio(int seconds) {
        // Feeds in a config whose rates.ratio is the given number of seconds and whose params hold
        // the token tok-ad. That token is what the AdjustStandIn log shows for each tracked ad
        // event.
        ConfigManager.getInstance().handleResponse(GameSdk.getGson().fromJson(
                "{\"data\":{\"payload\":{\"params\":{\"\":{\"\":\"tok-ad\"}},\"rates\":{\"ratio\":" + seconds + "}}}}",
                ConfigResponse.class));
    }

    private static void stuffRate(int rate) throws Exception {
        // Applies only stuffRate, as a partial update through applyConfig with the raw JSON. The
        // sampling test uses 0 and 100.
        String json = "{\"stuffRate\":" + rate + "}";
        StuffController.getInstance().applyConfig(GameSdk.getGson().fromJson(json, StuffConfig.class), new JSONObject(json));
    }

    @Test
    public void a_rewardedAdShowsRewardsClosesAndTheNextOneLoads() {
        // This is the first test, so no rewarded ad has been loaded for the activity yet.
        assertFalse(AdManager.getInstance().hasRewardedVideo("level-end"));
        RewardedAdManager.getInstance().setAdUnitId("reward-1").load(activity);
        // The load completes before load returns, so the ad is ready straight away.
        assertTrue(AdManager.getInstance().hasRewardedVideo("level-end"));

        AdManager.getInstance().showRewardedVideo("level-end");
        // Showing the ad uses it up, so none is ready while it is on screen.
        assertFalse(AdManager.getInstance().hasRewardedVideo("level-end"));
        shownAd("max-ad-close").performClick();
        // Start, reward and close arrive in that order, each with the placement as a JSON string.
        assertEquals(List.of("onRewardedVideoAdPlayStart \"level-end\"", "onReward \"level-end\"",
                "onRewardedVideoAdClosed \"level-end\""), game.calls);
        assertNull(shownAd("max-ad"));
        // Closing the ad starts the next load, and that ad is ready at once.
        assertTrue(AdManager.getInstance().hasRewardedVideo("level-end"));
    }

    @Test
    public void b_rewardedAdLeftOpenFor45SecondsIsLoadedAgain() {
        RewardedAdManager.getInstance().setAdUnitId("reward-1").load(activity);
        AdManager.getInstance().showRewardedVideo("level-end");
        // Counted after the show: the open ad must cause no new load during the first 44 s.
        long loaded = loads("reward-1");
        ShadowLooper.idleMainLooper(44, TimeUnit.SECONDS);
        assertFalse(AdManager.getInstance().hasRewardedVideo("level-end"));
        assertEquals(loaded, loads("reward-1"));

        // Two more seconds carry the open ad past 45 s, which sets off exactly one new load of the
        // unit.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(AdManager.getInstance().hasRewardedVideo("level-end"));
        assertEquals(loaded + 1, loads("reward-1"));
        assertTrue(AdManager.getInstance().hasRewardedVideo("level-end"));
        // The old ad is still on screen, so it is closed before the next test starts.
        shownAd("max-ad-close").performClick();
    }

    @Test
    public void c_interstitialShowsAndTheGameHearsShowClickAndClose() {
        InterstitialAdManager.getInstance().setAdUnitId("inter-1").load(activity);
        AdManager.getInstance().showInterstitialAd("menu");
        // A tap on the ad view counts as a click; the close button is a separate view tagged
        // max-ad-close.
        shownAd("max-ad").performClick();
        shownAd("max-ad-close").performClick();
        assertEquals(List.of("onInterstitialAdShow \"menu\"", "onInterstitialAdClicked \"menu\"",
                "onInterstitialAdClose \"menu\""), game.calls);
        // Closing the interstitial loads the next one at once.
        assertTrue(AdManager.getInstance().hasInterstitialAd("menu"));
    }

    @Test
    public void d_interstitialWaitsForTheIntervalSinceTheLastAdAndPassesTheSampling() throws Exception {
        InterstitialAdManager.getInstance().setAdUnitId("inter-1").load(activity);
        RewardedAdManager.getInstance().setAdUnitId("reward-1").load(activity);
        // An interval of 3600 s, counted from the rewarded ad's close, makes the interstitial
        // below wait, so nothing shows.
        ratio(3600);
        AdManager.getInstance().showRewardedVideo("bonus");
        shownAd("max-ad-close").performClick();
        // Drops the rewarded ad's callbacks so that only the interstitial's are checked.
        game.calls.clear();
        AdManager.getInstance().showInterstitialAd("menu");
        assertNull(shownAd("max-ad"));

        // With no interval left, a stuffRate of 0 still holds the ad back, while 100 lets it show.
        // Both the interval and the sampling gate the ad.
        ratio(0);
        stuffRate(0);
        AdManager.getInstance().showInterstitialAd("menu");
        assertNull(shownAd("max-ad"));

        stuffRate(100);
        AdManager.getInstance().showInterstitialAd("menu");
        assertEquals(List.of("onInterstitialAdShow \"menu\""), game.calls);
        // Closed so that no ad stays on screen for the banner tests.
        shownAd("max-ad-close").performClick();
    }

    @Test
    public void e_bannerGoesOnceIntoItsContainerWithTheLayoutTheContainerAsksForAndRefreshes() {
        FrameLayout container = ((UnityPlayerActivity) activity).findViewById(android.R.id.content);
        RelativeLayout relative = new RelativeLayout(activity);
        container.addView(relative);
        // The banner goes into the RelativeLayout given here. Showing it twice must add it once
        // and report one show.
        BannerAdManager.getInstance().setAdUnitId("banner-1").setup(activity, relative);
        AdManager.getInstance().showBannerAd(Gravity.BOTTOM);
        AdManager.getInstance().showBannerAd(Gravity.BOTTOM);
        View banner = relative.getChildAt(0);
        assertEquals(1, relative.getChildCount());
        // In a RelativeLayout, bottom gravity becomes the ALIGN_PARENT_BOTTOM rule, with TRUE as
        // its value.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(List.of("onBannerShow \"\""), game.calls);

        // After 30 s the banner refreshes in place, and the game hears a second show.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        banner.performClick();
        assertEquals(List.of("onBannerShow \"\"", "onBannerShow \"\"", "onBannerClicked \"\""), game.calls);

        AdManager.getInstance().reloadBannerAd();
        // reloadBannerAd takes the banner out of its parent, reports a close and destroys the ad
        // unit, as the log line shows.
        assertNull(banner.getParent());
        assertEquals("onBannerClose \"\"", game.calls.get(game.calls.size() - 1));
        assertTrue(logs("MaxStandIn").contains("destroy banner-1"));
        // a reload puts a new banner in place of the destroyed one
        BannerAdManager.getInstance().setup(activity, null);
        AdManager.getInstance().showBannerAd(Gravity.BOTTOM);
        // With no container given, the new banner lands as the last child of the content
        // FrameLayout, with bottom-center gravity.
        View next = container.getChildAt(container.getChildCount() - 1);
        assertNotSame(banner, next);
        assertNull(banner.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) next.getLayoutParams()).gravity);
    }

    @Test
    public void f_bannerThatFailedToLoadIsLoadedAgainAndReloadLoadsIt() {
        BannerAdManager.getInstance().setAdUnitId("banner-1").setup(activity, null);
        AdManager.getInstance().reloadBannerAd();
        // Counts the loads after a successful reload, as the baseline for the failing one.
        long loaded = loads("banner-1");
        game.calls.clear();

        StandInAds.failNextLoads(1);
        AdManager.getInstance().reloadBannerAd();
        assertEquals(loaded + 1, loads("banner-1"));
        // Showing after a failed load loads the banner again. A second show adds no second
        // callback.
        AdManager.getInstance().showBannerAd(Gravity.BOTTOM);
        assertEquals(loaded + 2, loads("banner-1"));
        AdManager.getInstance().showBannerAd(Gravity.BOTTOM);
        assertEquals(List.of("onBannerShow \"\""), game.calls);
    }

    @Test
    public void g_failedLoadsAreTriedAgainAfterADelayThatDoublesUpTo512Seconds() {
        StandInAds.failNextLoads(11);
        InterstitialAdManager.getInstance().setAdUnitId("inter-2").load(activity);
        // The load just made is the first of the eleven failures, so first is the count from
        // before it.
        long first = loads("inter-2") - 1;
        // tries at 0, 1, 3, 7, ..., 511 s, then every 512 s
        ShadowLooper.idleMainLooper(1022, TimeUnit.SECONDS);
        // Tries at 0, 1, 3, 7, ..., 511 s make ten by 1022 s. The eleventh try, at 1023 s, is the
        // last to fail.
        assertEquals(first + 10, loads("inter-2"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(first + 11, loads("inter-2"));
        ShadowLooper.idleMainLooper(511, TimeUnit.SECONDS);
        // The next delay is the 512 s cap, so the next try comes at 1535 s; one second before
        // that, no ad is ready.
        assertFalse(AdManager.getInstance().hasInterstitialAd("menu"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AdManager.getInstance().hasInterstitialAd("menu"));

        // a success starts the delay again from 1 s
        StandInAds.failNextLoads(1);
        AdManager.getInstance().showInterstitialAd("menu");
        shownAd("max-ad-close").performClick();
        // The load started by the close fails once, and the retry one second later succeeds.
        assertFalse(AdManager.getInstance().hasInterstitialAd("menu"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AdManager.getInstance().hasInterstitialAd("menu"));

        // a rewarded ad waits as long
        StandInAds.failNextLoads(1);
        RewardedAdManager.getInstance().setAdUnitId("reward-2").load(activity);
        // 999 ms is too short and 1 ms more is enough, so the first retry waits exactly 1000 ms.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertFalse(AdManager.getInstance().hasRewardedVideo("level-end"));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(AdManager.getInstance().hasRewardedVideo("level-end"));
    }

    @Test
    public void h_displaysClicksAndPaidRevenueAreTracked() throws Exception {
        // With no interval, the interstitial shows without waiting, and the params supply the
        // token tok-ad.
        ratio(0);
        InterstitialAdManager.getInstance().setAdUnitId("inter-3").load(activity);
        AdManager.getInstance().showInterstitialAd("menu");
        shownAd("max-ad").performClick();
        // Showing and clicking the one ad leads to three tracked ad events, each logged with the
        // token tok-ad.
        assertEquals(List.of("event tok-ad", "event tok-ad", "event tok-ad"), logs("AdjustStandIn"));

        // Logging in is what gets a report to the server here. poll waits up to 5 s and returns
        // null if no report arrives.
        EventTracker.onLoginSuccess("player@example.com", "uuid-1");
        JSONArray events = server.reports.poll(5, TimeUnit.SECONDS).getJSONArray("events");
        int inter3 = 0;
        for (int i = 0; i < events.length(); i++) {
            JSONObject data = events.getJSONObject(i).getJSONObject("data");
            // Revenue events carry the ad unit as productBrand, and each of the three for inter-3
            // has a revenue of exactly 0.001.
            if ("inter-3".equals(data.optString("productBrand"))) {
                assertEquals(0.001, data.getDouble("revenue"), 0);
                inter3++;
            }
        }
        assertEquals(3, inter3);
    }
}
