/*
 * Drives CDMixPanelGlue with the game activity and checks what the analytics library sent and
 * stored. sent reads the log lines tagged "Mixpanel", each "flush " followed by a JSON array of
 * events, and flattens them in order. People and super properties are read from the shared
 * preferences named "mixpanel_" plus the token. trackAfterPush launches the activity from an
 * intent carrying campaign and message IDs, then tracks events before and after setPlayerID so the
 * campaign event's position can be checked.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixPanelGlueTest {
	/**
	 * JUnit makes a new test instance for each test, so each test starts with a fresh glue.
	 */
	private final CDMixPanelGlue glue = new CDMixPanelGlue();

	@Before
	public void setUp() {
		Engine.describeDevice();
	}

	// The events the analytics service was sent, in order.
	private static List<JSONObject> sent() throws JSONException {
		List<JSONObject> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mixpanel")) {
			// Strips the "flush " prefix so the rest parses as a JSON array.
			JSONArray batch = new JSONArray(item.msg.substring("flush ".length()));
			for (int i = 0; i < batch.length(); i++) events.add(batch.getJSONObject(i));
		}
		return events;
	}

	private static Bundle bundle(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return bundle;
	}

	@Test
	public void mixpanelSessionEventsPeopleAndSuperProperties() throws JSONException {
		StaticLibLoader game = Robolectric.buildActivity(StaticLibLoader.class).setup().get();
		// The custom dimension is added before startSession and onStart, the order this test
		// depends on.
		glue.onCreate(game, null);
		glue.addCustomDimension(1, "Tier", "gold");
		glue.startSession("token1");
		assertTrue(glue.isSessionIntegrated());
		glue.onStart(game);
		glue.setPlayerID("p1");
		glue.setProfileString("Level", "3");
		glue.trackEvent("Match", bundle("mode", "quick"));
		glue.trackPurchase(1.99, bundle("sku", "gems"));
		glue.onStop();

		List<JSONObject> events = sent();
		// Only two events are flushed: "Match", then "$app_open" with a duration sent at onStop.
		// The purchase goes to the people profile instead.
		assertEquals(2, events.size());
		JSONObject match = events.get(0).getJSONObject("properties");
		// The event carries its own property, the Tier dimension, the player ID as distinct_id and
		// Session set to true.
		assertEquals("Match quick gold p1 true", events.get(0).getString("event") + " " + match.getString("mode") + " "
				+ match.getString("Tier") + " " + match.getString("distinct_id") + " " + match.getBoolean("Session"));
		assertEquals("$app_open", events.get(1).getString("event"));
		assertTrue(events.get(1).getJSONObject("properties").has("$duration"));

		var prefs = game.getSharedPreferences("mixpanel_token1", Context.MODE_PRIVATE);
		JSONObject people = new JSONObject(prefs.getString("people", null));
		// The purchase is a transaction holding the amount, 1.99, and the bundle's sku.
		JSONObject charge = people.getJSONArray("$transactions").getJSONObject(0);
		assertEquals("3 1.99 gems", people.getString("Level") + " " + charge.getDouble("$amount") + " " + charge.getString("sku"));
		// The custom dimension is kept as a super property.
		assertEquals("{\"Tier\":\"gold\"}", prefs.getString("super_properties", null));
	}

	// Events A, B and C, tracked before and after the player is known, after a push with these IDs:
	// the names of the events sent.
	private List<String> trackAfterPush(String campaignId) throws JSONException {
		Intent push = new Intent().putExtra("mp_campaign_id", campaignId).putExtra("mp_message_id", "34");
		glue.onCreate(Robolectric.buildActivity(StaticLibLoader.class, push).setup().get(), null);
		glue.onResume();
		glue.startSession("token1");
		glue.trackEvent("A", null);
		glue.setPlayerID("p1");
		glue.trackEvent("B", null);
		glue.trackEvent("C", null);
		// Flushes so the events are logged for sent to read.
		glue.callFlush();

		List<String> names = new ArrayList<>();
		for (JSONObject event : sent()) names.add(event.getString("event"));
		return names;
	}

	@Test
	public void campaignIdsGoOutOnceWithTheFirstEventAfterThePlayerIsKnown() throws JSONException {
		// "$campaign_received" goes out once, right after the player is set and before B. It is
		// not sent with A or repeated with C.
		assertEquals(List.of("A", "$campaign_received", "B", "C"), trackAfterPush("12"));
		JSONObject campaign = sent().get(1).getJSONObject("properties");
		// The IDs are sent as integers 12 and 34, with type "push".
		assertEquals("12 34 push", campaign.getInt("campaign_id") + " " + campaign.getInt("message_id") + " "
				+ campaign.getString("message_type"));
	}

	// IDs that are not numbers can't be reported: they are dropped and every event still goes out.
	@Test
	public void campaignIdsThatAreNotNumbersAreDropped() throws JSONException {
		// The campaign event is dropped, and A, B and C still go out in order.
		assertEquals(List.of("A", "B", "C"), trackAfterPush("spring"));
	}
}
