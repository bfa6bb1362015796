// Stand-in for Mixpanel's client (Mixpanel 6.x is not served, and its servers are not reached). One
// client per token and app keeps the super properties, the distinct id and the people properties in
// the app's preferences; each event takes the super properties and the distinct id and waits in a
// queue, and a flush sends the queue, here to the log under the tag "Mixpanel", and empties it.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class MixpanelAPI {
	private static final Map<Context, Map<String, MixpanelAPI>> instances = new HashMap<>();

	private final String token;
	private final SharedPreferences prefs;
	private final JSONArray queue = new JSONArray();
	private final Map<String, Long> timed = new HashMap<>();
	private final People people = new People();

	private MixpanelAPI(Context context, String token) {
		this.token = token;
		this.prefs = context.getSharedPreferences("mixpanel_" + token, Context.MODE_PRIVATE);
	}

	public static MixpanelAPI getInstance(Context context, String token) {
		synchronized (instances) {
			Context app = context.getApplicationContext();
			if (!instances.containsKey(app)) instances.put(app, new HashMap<>());
			Map<String, MixpanelAPI> byToken = instances.get(app);
			if (!byToken.containsKey(token)) byToken.put(token, new MixpanelAPI(app, token));
			return byToken.get(token);
		}
	}

	// This client has no opt-out, so tracking is never opted out.
	public boolean hasOptedOutTracking() {
		return false;
	}

	public synchronized void track(String eventName, JSONObject properties) {
		try {
			JSONObject all = getSuperProperties();
			all.put("token", token).put("distinct_id", getDistinctId()).put("time", System.currentTimeMillis() / 1000);
			Long start = timed.remove(eventName);
			if (start != null) all.put("$duration", (System.currentTimeMillis() - start) / 1000.0);
			copy(properties, all);
			queue.put(new JSONObject().put("event", eventName).put("properties", all));
		} catch (JSONException e) {
			Log.e("Mixpanel", "Cannot track " + eventName, e);
		}
	}

	public synchronized void timeEvent(String eventName) {
		timed.put(eventName, System.currentTimeMillis());
	}

	public synchronized void flush() {
		if (queue.length() == 0) return;
		Log.i("Mixpanel", "flush " + queue);
		while (queue.length() > 0) queue.remove(0);
	}

	public synchronized JSONObject getSuperProperties() {
		return read("super_properties");
	}

	public synchronized void registerSuperProperties(JSONObject superProperties) {
		JSONObject all = getSuperProperties();
		copy(superProperties, all);
		write("super_properties", all);
	}

	public synchronized void unregisterSuperProperty(String superPropertyName) {
		JSONObject all = getSuperProperties();
		all.remove(superPropertyName);
		write("super_properties", all);
	}

	public synchronized void updateSuperProperties(SuperPropertyUpdate update) {
		JSONObject updated = update.update(getSuperProperties());
		if (updated != null) write("super_properties", updated);
	}

	public synchronized String getDistinctId() {
		if (!prefs.contains("distinct_id")) prefs.edit().putString("distinct_id", UUID.randomUUID().toString()).apply();
		return prefs.getString("distinct_id", null);
	}

	public synchronized void identify(String distinctId) {
		// Only the stored distinct id changes here, while Mixpanel's identify also tracks an
		// $identify event that links the earlier anonymous id.
		prefs.edit().putString("distinct_id", distinctId).apply();
	}

	// Tells the service that alias is the same person as original (the distinct id when null).
	public synchronized void alias(String alias, String original) {
		if (original == null) original = getDistinctId();
		if (alias.equals(original)) return;
		try {
			track("$create_alias", new JSONObject().put("alias", alias).put("original", original));
		} catch (JSONException e) {
			Log.e("Mixpanel", "Cannot alias " + alias, e);
		}
		flush();
	}

	// Forgets the super properties, the distinct id and the people properties of this app.
	public synchronized void reset() {
		prefs.edit().clear().apply();
		timed.clear();
	}

	public People getPeople() {
		return people;
	}

	public class People {
		/**
		 * The property only lands in the preferences and never reaches the flush queue, unlike
		 * Mixpanel, which queues a $set update for its people records.
		 */
		public void set(String propertyName, Object value) {
			synchronized (MixpanelAPI.this) {
				try {
					write("people", read("people").put(propertyName, value));
				} catch (JSONException e) {
					Log.e("Mixpanel", "Cannot set " + propertyName, e);
				}
			}
		}

		// Appends a charge to the $transactions people property: $amount, $time (UTC) and the
		// given properties, which may replace either.
		public void trackCharge(double amount, JSONObject properties) {
			synchronized (MixpanelAPI.this) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					// The charge stays in the preferences and is never queued or flushed, while
					// Mixpanel sends it as a people $append.
					JSONObject charge = new JSONObject().put("$amount", amount).put("$time", format.format(new Date()));
					copy(properties, charge);
					JSONObject all = read("people");
					JSONArray transactions = all.optJSONArray("$transactions");
					all.put("$transactions", (transactions == null ? new JSONArray() : transactions).put(charge));
					write("people", all);
				} catch (JSONException e) {
					Log.e("Mixpanel", "Cannot track a charge", e);
				}
			}
		}
	}

	private JSONObject read(String key) {
		try {
			return new JSONObject(prefs.getString(key, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private void write(String key, JSONObject value) {
		prefs.edit().putString(key, value.toString()).apply();
	}

	private static void copy(JSONObject from, JSONObject to) {
		if (from == null) return;
		for (Iterator<String> keys = from.keys(); keys.hasNext();) {
			String key = keys.next();
			try {
				to.put(key, from.get(key));
			} catch (JSONException e) {
				Log.e("Mixpanel", "Cannot copy " + key, e);
			}
		}
	}
}
