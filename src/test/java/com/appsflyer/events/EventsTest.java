/*
 * Checks how tracked events are batched into reports sent to a LinkServer that records each report
 * as JSON and can be told to refuse one with a status code. Events queue until something flushes
 * them: the network returning, an activity pause, a new session or a login. nextReport waits for
 * the next report, and events reduces it to "name private" strings. Tests run in name order and
 * share the queue, so each test flushes what it tracks before the next starts.
 */
package com.appsflyer.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import filter.EventFilter;

import org.json.JSONArray;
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

import testing.Await;
import testing.LinkServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {
    /**
     * Shared by the whole class; test e also sends it a config over the link.
     */
    private static LinkServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new LinkServer(18901);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.server.shutdown();
    }

    private static JSONObject nextReport() throws InterruptedException {
        // Fails after five seconds instead of hanging when no report arrives.
        JSONObject report = server.reports.poll(5, TimeUnit.SECONDS);
        assertNotNull("a report", report);
        return report;
    }

    // each event of the report as "name private" or, for events with no name, their data
    private static List<String> events(JSONObject report) throws Exception {
        // An event without a name falls back to its data's JSON text, which is how test b matches
        // the revenue event.
        List<String> events = new ArrayList<>();
        JSONArray array = report.getJSONArray("events");
        for (int i = 0; i < array.length(); i++) {
            JSONObject event = array.getJSONObject(i);
            JSONObject data = event.getJSONObject("data");
            events.add(data.optString("name", data.toString()) + " " + event.getBoolean("private"));
        }
        return events;
    }

    private static void login() {
        // Logging in flushes the queue, so tests call this to force a report.
        EventTracker.onLoginSuccess("player@example.com", "uuid-7/");
    }

    // first: Robolectric keeps the receivers and callbacks that the application registers for its first test only
    @Test
    public void a_networkBackActivityPauseAndSessionStartSendTheQueuedEvents() throws Exception {
        EventTracker.trackIntEvent("online", 1);
        EventContext.getContext().sendBroadcast(new Intent(""));
        shadowOf(Looper.getMainLooper()).idle();
        // online was queued before the broadcast, and the broadcast flushed it.
        assertEquals(List.of("online false"), events(nextReport()));

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        EventTracker.trackIntEvent("opened", 1);
        // Pausing the activity sends opened.
        activity.pause();
        assertEquals(List.of("opened false"), events(nextReport()));

        activity.stop();
        EventTracker.trackIntEvent("returned", 2);
        // Coming back after stop starts a new session, which sends returned.
        activity.restart().start().resume();
        assertEquals(List.of("returned false"), events(nextReport()));
    }

    @Test
    public void b_eachGameCallHandsItsEventToTheReport() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("color", "red");
        EventTracker.trackIntEvent("level", 3);
        EventTracker.trackIntEvent("coins", 5, true);
        EventTracker.trackStringEvent("stage", "forest");
        EventTracker.trackStringEvent("mode", "hard", true);
        EventTracker.trackMapEvent("shop", values);
        EventTracker.trackMapEvent("bag", values, true);
        EventTracker.trackFilteredEvent("chat", "hello");
        EventTracker.trackFilteredEvent("whisper", "psst", true);
        EventTracker.trackJsonEvent("json", "{\"k\":1}");
        EventTracker.trackJsonEvent("json2", "{\"k\":2}", true);
        EventTracker.trackRevenue("inapp", "gem", "brand", "order-1", "0.99", 0.99);
        EventTracker.trackIntEvent("", 1);
        EventTracker.trackStringEvent("", "no name");
        EventTracker.L(false);

        login();
        JSONObject report = nextReport();

        assertEquals(List.of("level false", "coins true", "stage false", "mode true", "shop false", "bag true",
                "chat false", "whisper true", "json false", "json2 true",
                new JSONObject().put("productType", "inapp").put("productName", "gem").put("productBrand", "brand")
                        .put("orderNo", "order-1").put("price", "0.99").put("revenue", 0.99) + " true"), events(report));
        // Besides the events, the report carries the default type, flag false and the app's
        // package.
        assertEquals(ReportConstants.DEFAULT_REPORT_TYPE, report.getInt("type"));
        assertFalse(report.getBoolean("flag"));
        assertEquals("com.appsflyer.game", report.getJSONObject("app").getString("package"));
        // Index 0 is level and index 4 is shop, in the order the events were tracked.
        JSONObject level = report.getJSONArray("events").getJSONObject(0).getJSONObject("data");
        assertEquals(3, level.getInt("value"));
        JSONObject shop = report.getJSONArray("events").getJSONObject(4).getJSONObject("data");
        assertEquals("red", shop.getJSONObject("values").getString("color"));
    }

    @Test
    public void c_refusedReportKeepsItsEventsWithTheirRetryCount() throws Exception {
        // Only the next report is answered with 500.
        server.answers.add(500);
        EventTracker.trackIntEvent("kept", 1);
        login();
        JSONObject refused = nextReport();
        assertEquals(List.of("kept false"), events(refused));
        assertEquals(0, refused.getJSONArray("events").getJSONObject(0).getInt("retry"));

        login();
        JSONObject sent = nextReport();
        assertEquals(List.of("kept false"), events(sent));
        assertEquals(1, sent.getJSONArray("events").getJSONObject(0).getInt("retry"));

        EventTracker.trackIntEvent("after", 1);
        login();
        assertEquals(List.of("after false"), events(nextReport()));
    }

    @Test
    public void d_loginStoresTheUuidWithoutItsTrailingSlashAndAsksForAReport() throws Exception {
        EventTracker.trackIntEvent("before-login", 1);
        login();
        assertEquals(List.of("before-login false"), events(nextReport()));
        Await.until("the uuid to be stored", () -> "uuid-7".equals(a_2.fm()));
    }

    @Test
    public void e_storedEventConfigDropsTheEventsItBlocks() throws Exception {
        Map<String, Object> red = new HashMap<>();
        red.put("color", "red");
        Map<String, Object> blue = new HashMap<>();
        blue.put("color", "blue");
        EventTracker.trackFilteredEvent("chat", "hello");
        login();
        assertEquals(List.of("chat false"), events(nextReport()));

        // the server's config carries the event config; its hidden keys are "" in this build
        Await.until("the link to open", () -> !server.sockets.isEmpty());
        // chat set to false blocks it, and the list under shop names a value to block.
        server.send("config", "{\"data\":{},\"\":{\"\":{\"\":\"v1\",\"chat\":false,\"shop\":[\"red\"]}}}");
        // Polling isAllowed waits until the filter has applied the new config.
        Await.until("the event config", () -> !EventFilter.getInstance().isAllowed("chat", "hello"));
        EventTracker.trackFilteredEvent("chat", "hello");
        EventTracker.trackMapEvent("shop", red);
        EventTracker.trackMapEvent("shop", blue);
        EventTracker.trackFilteredEvent("talk", "hello");
        login();
        assertEquals(List.of("shop false", "talk false"), events(nextReport()));
    }
}
