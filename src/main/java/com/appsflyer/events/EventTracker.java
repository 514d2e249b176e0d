/*
 * Gives the static entry points for tracking events. Each track call checks that init has run,
 * checks the name, and may pass the event through EventFilter. It then wraps the value in an event
 * object and queues it on the shared EventReporter; some calls also forward the name to
 * Attribution. init creates the reporter once, logs a start-session map event and starts a
 * SessionTracker whose callbacks trigger sends. Before init, every call logs an error and drops
 * its event.
 */
package com.appsflyer.events;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import filter.EventFilter;
import session.SessionListener;
import session.SessionTracker;
import strings.StringDecoder;
import tracking.EventCallback;
import tracking.FilteredEvent;
import tracking.IntEvent;
import tracking.MapEvent;
import tracking.RevenueEvent;
import tracking.StringEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

	/**
	 * Every message logged here uses this one decoded tag.
	 */
	private static String TAG = StringDecoder.decode(new byte[]{}, "");

	/**
	 * Swallows any exception from Attribution, so that a failure there never stops the local
	 * reporting that runs just before.
	 */
	private static void trackEvent(String eventName) {
		try {
			com.appsflyer.Attribution.trackEvent(eventName);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stays null until init, and every public method checks it first.
	 */
	private static EventReporter reporter;

	/**
	 * EventContext.init runs on every call, but the reporter, the start-session event and the
	 * session tracker are set up only once.
	 */
	public static void init(Application application) {
		EventContext.init(application);

		if (reporter == null) {
			reporter = new EventReporter();
			Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

			// Two decoded key and value pairs make up the start-session map.
			HashMap<String, Object> startSession = new HashMap<String, Object>() {{
				put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
				put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
			}};
			// Passes filter false, so this event skips EventFilter, and privateEvent false.
			trackMapEvent(StringDecoder.decode(new byte[]{}, ""), startSession, false, false);

			// The listener wires the session callbacks to the reporter: a session start and an
			// activity pause each trigger a send.
			new SessionTracker().startTracking(application, new SessionListener() {

				@Override
				public void onSessionStart() {
					if (EventTracker.reporter != null)
						EventTracker.reporter.onSessionStart();
				}

				@Override
				public void onActivityPaused() {
					EventTracker.onPause();
				}

				@Override
				public void reportSessionEnd(String name, long when, long total) {

				}

				@Override
				public void reportActivityTime(String activityName, long total, String sessionName, long when, long total2) {

				}

				// Sends each interval as an unfiltered map event whose single entry holds a JSON
				// object with the name, start, end and total in seconds; for example, a total of
				// 2500 becomes 2.5. Any exception here is dropped.
				@Override
				public void reportInterval(String name, long from, long to, long total) {
					try {
						Map<String, Object> params = new HashMap<>();
						JSONObject data = new JSONObject();
						data.put(StringDecoder.decode(new byte[]{}, ""), name);
						data.put(StringDecoder.decode(new byte[]{}, ""), from);
						data.put(StringDecoder.decode(new byte[]{}, ""), to);
						// milliseconds to seconds
						data.put(StringDecoder.decode(new byte[]{}, ""), total / 1000.0);
						params.put(StringDecoder.decode(new byte[]{}, ""), data);
						EventTracker.trackMapEvent(StringDecoder.decode(new byte[]{}, ""), params, false, false);
					} catch (Exception e) {

					}
				}
			});

		}
	}
	
	/**
	 * Both short overloads pass null for the four trailing strings; the float overload's revenue
	 * is widened to double.
	 */
	public static void trackRevenue(String productType, String productName, String productBrand, String orderNo, String price, double revenue) {
		trackRevenue(productType, productName, productBrand, orderNo, price,  revenue, null, null,  null,  null);
	}

	public static void trackRevenue(String productType, String productName, String productBrand, String orderNo, String price, float revenue) {
		trackRevenue(productType, productName, productBrand, orderNo, price,  revenue, null, null,  null,  null);
	}

	/**
	 * Revenue always goes through the two-argument report, so it is queued as a private event, and
	 * it is never forwarded to Attribution.
	 */
	public static void trackRevenue(String productType, String productName, String productBrand, String orderNo, String price,
	                                        double revenue, String umga, String sdfsf, String okitf, String rytrf) {

		if (reporter == null) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + productType + StringDecoder.decode(new byte[]{}, "") + productName + StringDecoder.decode(new byte[]{}, "") + price + StringDecoder.decode(new byte[]{}, "") + revenue);
		RevenueEvent evt = new RevenueEvent(productType, productName, productBrand, orderNo, price,  revenue, umga, sdfsf,  okitf,  rytrf);
		report(StringDecoder.decode(new byte[]{}, ""), evt);

	}

	public static void trackIntEvent(String eventName, int value) {
		trackIntEvent(eventName, value, false);
	}

	/**
	 * The event is queued first and then forwarded to Attribution, which tracks it only if it has
	 * a token for this name.
	 */
	public static void trackIntEvent(String eventName, int value, boolean privateEvent) {
		if (reporter == null) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName);

		// The empty-name check comes after the reporter check and the log, so an empty name is
		// still logged before it is dropped.
		if (TextUtils.isEmpty(eventName))
			return;

		report(StringDecoder.decode(new byte[]{}, ""), new IntEvent(eventName, value), privateEvent);
		trackEvent(eventName);


	}

	public static void trackStringEvent(String eventName, String value) {
		trackStringEvent(eventName, value, false);
	}

	/**
	 * Works like trackIntEvent with a string value, except that forwarding to Attribution is
	 * limited by the suffix check below.
	 */
	public static void trackStringEvent(String eventName, String value, boolean privateEvent) {
		if (reporter == null) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName);

		if (TextUtils.isEmpty(eventName))
			return;

		report(StringDecoder.decode(new byte[]{}, ""), new StringEvent(eventName, value), privateEvent);

		// Forwards to Attribution only names that end with a fixed decoded suffix; all other names
		// are reported locally only.
		if (eventName.endsWith(StringDecoder.decode(new byte[]{}, "")))
			trackEvent(eventName);

	}

	public static void trackMapEvent(String eventName, Map<String, Object> values) {
		trackMapEvent(eventName, values, false);
	}

	/**
	 * Public map calls always run through EventFilter; only the private overload can skip it.
	 */
	public static void trackMapEvent(String eventName, Map<String, Object> values, boolean privateEvent) {
		trackMapEvent(eventName, values, privateEvent, true);
	}

	private static void trackMapEvent(String eventName, Map<String, Object> values, boolean privateEvent, boolean filter) {
		if (reporter == null) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

		if (TextUtils.isEmpty(eventName))
			return;

		// The filter sees both the name and the values, and a rejected event is logged and
		// dropped.
		if (filter && !EventFilter.getInstance().isAllowed(eventName, values)) {
			Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName);
			return;
		}

		report(StringDecoder.decode(new byte[]{}, ""), new MapEvent(eventName, values), privateEvent);

	}

	public static void trackFilteredEvent(String eventName, String extra) {
		trackFilteredEvent(eventName, extra, false);
	}

	/**
	 * Works like the filtered map path with a single extra string, and the filter check here
	 * cannot be skipped.
	 */
	public static void trackFilteredEvent(String eventName, String extra, boolean privateEvent) {
		if (reporter == null) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

		if (TextUtils.isEmpty(eventName))
			return;

		if (!EventFilter.getInstance().isAllowed(eventName, extra)) {
			Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName);
			return;
		}

		report(StringDecoder.decode(new byte[]{}, ""), new FilteredEvent(eventName, extra), privateEvent);

	}

	public static void trackJsonEvent(String eventName, String json) {
		trackJsonEvent(eventName, json, false);
	}

	/**
	 * Copies each top-level key of the JSON object into a map and hands the map to the filtering
	 * map path, where the name is checked.
	 */
	public static void trackJsonEvent(String eventName, String json, boolean privateEvent) {
		if (reporter == null) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keysItr = object.keys();
			Map<String, Object> map = new HashMap<>();

			while (keysItr.hasNext()) {
				String key = keysItr.next();
				Object value = object.get(key);

				map.put(key, value);
			}

			// An empty object such as "{}" produces no event.
			if (!map.isEmpty()) {
				trackMapEvent(eventName, map, privateEvent);
			}

		} catch (JSONException e) {
			// Malformed JSON is only printed, and no event is sent.
			e.printStackTrace();
		}

	}

	private static void report(String name, EventCallback event) {
		report(name, event, true);
	}

	/**
	 * Only queues the event; it is sent when a reporter hook next triggers a report.
	 */
	private static void report(String name, EventCallback event, boolean privateEvent) {
		if (reporter == null) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		reporter.add(name, event, privateEvent);

	}

	/**
	 * Does nothing before init.
	 */
	static void onNetworkAvailable() {
		if (reporter == null)
			return;

		reporter.onNetworkAvailable();
	}

	/**
	 * Both values must be non-empty. The rest runs on the event thread, where the uuid is
	 * normalised and stored and then a report is triggered.
	 */
	public static void onLoginSuccess(String email, String uuid) {

		if (reporter == null) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		// This check also keeps the charAt below safe, since uuid has at least one character.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(uuid)) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

		EventContext.getHandler().post(new Runnable() {
			@Override
			public void run() {
				com.appsflyer.SdkLog.v(TAG, StringDecoder.decode(new byte[]{}, "") + email + StringDecoder.decode(new byte[]{}, "") + uuid);

				// drop a trailing slash
				String uuid2 = uuid;
				// For example, "abc/" becomes "abc"; only one trailing slash is removed.
				if (uuid2.charAt(uuid2.length() - 1) == '/')
					uuid2 = uuid2.substring(0, uuid2.length() - 1);

				// Stores the trimmed uuid under one decoded key before the substring replacement
				// below.
				EventPrefs.putString(EventContext.getContext(), StringDecoder.decode(new byte[]{}, ""),
						uuid2);
				// Replaces every occurrence of one decoded string with another, to give a second
				// form of the uuid.
				String uuid3 = uuid2.replace(StringDecoder.decode(new byte[]{}, ""),
						StringDecoder.decode(new byte[]{}, ""));

				com.appsflyer.SdkLog.v(TAG, StringDecoder.decode(new byte[]{}, "") + uuid3);

				// Stores the email and the second uuid form under two more keys, so both are saved
				// before the login report runs.
				EventPrefs.putString(EventContext.getContext(), StringDecoder.decode(new byte[]{}, ""),email);
				EventPrefs.putString(EventContext.getContext(), StringDecoder.decode(new byte[]{}, ""),
						uuid3);
				// Runs after the writes above on the same thread, so the report triggered here
				// comes after them.
				reporter.onLogin();
			}
		});

	}

	/**
	 * Logs the value even before init; after init it sets the flag sent with later reports.
	 */
	public static void L(boolean b) {
		Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + b);

		if (reporter == null) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		reporter.L(b);

	}

	private static void onResume() {
		Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

		if (reporter != null)
			reporter.onResume();

	}

	/**
	 * Reached from the session listener on each activity pause, so every pause triggers a send.
	 */
	private static void onPause() {
		Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

		if (reporter == null) {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}

		reporter.onPause();

	}

	public static void setLogDebug(boolean debug) {
	}

	public static void init() {
	}

}
