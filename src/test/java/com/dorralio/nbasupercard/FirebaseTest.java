/*
 * Pushes and new tokens arrive by starting CDFCMService with an intent; the analytics and
 * Crashlytics glues are called directly. Results are read from three places: the
 * NotificationManager shadow for what the service posts, the SDK ShadowLog tags for what the SDKs
 * record, and the CDEngine log for what the engine hears. The game is launched before every test,
 * and the last test restores mLibrariesLoaded, so the service can forward to the engine.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorralio.nbasupercard.firebase.CDFCMService;
import com.dorralio.nbasupercard.firebase.CDFirebaseAnalyticsGlue;
import com.dorralio.nbasupercard.firebase.CDFirebaseCloudMessagingGlue;
import com.dorralio.nbasupercard.firebase.CDFirebaseCrashlyticsGlue;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
	private StaticLibLoader game;

	@Before
	public void setUp() {
		game = Engine.launchGame();
	}

	// Starts CDFCMService as Android does when a push arrives, with the data as key, value, ...
	private static void push(String... data) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
				.setClass(RuntimeEnvironment.getApplication(), CDFCMService.class);
		// Arguments pair up: index i is a key and i + 1 its value, so push("a", "1") adds the
		// extra a=1.
		for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
		// The asserts that follow run without idling, so message handling finishes within this
		// call.
		Robolectric.buildService(CDFCMService.class, intent).create().startCommand(0, 1);
	}

	private static void newToken(String token) {
		Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token);
		Robolectric.buildService(CDFCMService.class, intent).create().startCommand(0, 1);
	}

	private static List<Notification> posted() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Later tests read get(0) after a second push and get the second one.
		return shadowOf(manager).getAllNotifications();
	}

	private static List<String> logs(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
		return lines;
	}

	@Test
	public void pushPostsNotificationAndHandsMessageIdToEngine() {
		push("cd_message_id", "m1", "mp_message", "Pack ready", "mp_channel_id", "PUSH_CHANNEL_NEWS",
				"deep_linking", "store", "mp_campaign_id", "c9", "mp_message_id", "p4");

		// The engine hears the cd_message_id with ";Running" appended, on channel 79.
		assertEquals(List.of("deliverString(79, m1;Running)"), Engine.calls("deliverString"));
		Notification notification = posted().get(0);
		assertEquals(game.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals("Pack ready", shadowOf(notification).getContentText());
		assertEquals("PUSH_CHANNEL_NEWS", notification.getChannelId());
		// Tapping reopens StaticLibLoader. deep_linking is renamed general_deep_linking, while the
		// campaign, message and channel ids keep their keys.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StaticLibLoader.class.getName(), tap.getComponent().getClassName());
		assertEquals("store", tap.getStringExtra("general_deep_linking"));
		assertEquals("c9", tap.getStringExtra("mp_campaign_id"));
		assertEquals("p4", tap.getStringExtra("mp_message_id"));
		assertEquals("PUSH_CHANNEL_NEWS", tap.getStringExtra("mp_channel_id"));
	}

	@Test
	public void tokenReachesEngineFromGlueAndService() {
		new CDFirebaseCloudMessagingGlue().onCreate(game, null);
		// Idling lets the token fetch started in onCreate deliver first, so the order is the
		// glue's token, then the service's t2.
		Engine.idle();
		newToken("t2");

		String token = FirebaseMessaging.getInstance().getToken().getResult();
		assertEquals(List.of("deliverString(67, " + token + ")", "deliverString(67, t2)"),
				Engine.calls("deliverString"));
	}

	@Test
	public void analyticsEventsAndCrashKeysReachFirebase() {
		CDFirebaseAnalyticsGlue analytics = new CDFirebaseAnalyticsGlue();
		analytics.onCreate(game, null);
		Bundle level = new Bundle();
		level.putString("level", "3");
		analytics.trackEvent("level_up", level);
		analytics.trackPurchase(4.99, null);
		CDFirebaseCrashlyticsGlue crashes = new CDFirebaseCrashlyticsGlue();
		crashes.onCreate(game, null);
		// A key added before InitializeCrashlytics is dropped; only calls after it reach
		// Crashlytics, which is enabled first.
		crashes.AddCustomKey("early", "dropped");
		crashes.InitializeCrashlytics();
		crashes.AddCustomKey("mode", "season");
		crashes.AddToLogBuffer("menu");
		crashes.SetCrashlyticsUserIdentifier("u1");

		List<String> events = logs("FirebaseAnalytics");
		assertEquals("logEvent(level_up, Bundle[{level=3}])", events.get(0));
		assertTrue(events.get(1).startsWith("logEvent(purchase, "));
		// A null currency comes out as USD in the purchase event.
		assertTrue(events.get(1).contains("currency=USD") && events.get(1).contains("value=4.99"));
		assertEquals(2, events.size());
		assertEquals(List.of("setCrashlyticsCollectionEnabled(true)", "setCustomKey(mode, season)", "log(menu)",
				"setUserId(u1)"), logs("FirebaseCrashlytics"));
	}

	@Test
	public void priorityNamesMapWhateverTheLocaleAndUnknownOnesAreHigh() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.forLanguageTag("tr-TR"));
		try {
			push("mp_message", "a", "mp_priority", "MIN");
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(Notification.PRIORITY_MIN, posted().get(0).priority);
		push("mp_message", "b", "mp_priority", "urgent");
		// An unknown name such as urgent falls back to high priority.
		assertEquals(Notification.PRIORITY_HIGH, posted().get(0).priority);
	}

	@Test
	public void silentPushPostsNothingButSwitchesIconAfterASecond() throws InterruptedException {
		// mp_silent suppresses the notification, while the message id still reaches the engine.
		push("cd_message_id", "m2", "mp_silent", "true", "Chosen_Icon", "1", "mp_message", "hidden");

		assertTrue(posted().isEmpty());
		assertEquals(List.of("deliverString(79, m2;Running)"), Engine.calls("deliverString"));
		PackageManager manager = game.getPackageManager();
		ComponentName icon1 = new ComponentName(game, "com.dorralio.nbasupercard.Icon1");
		// Right after the push the icon is unchanged; the switch happens later.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, manager.getComponentEnabledSetting(icon1));
		// Polls up to 50 times, 100 ms apart, five seconds in all, because the switch arrives from
		// elsewhere about a second later.
		for (int i = 0; i < 50 && manager.getComponentEnabledSetting(icon1) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED; i++) {
			Thread.sleep(100);
		}
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, manager.getComponentEnabledSetting(icon1));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				manager.getComponentEnabledSetting(new ComponentName(game, "com.dorralio.nbasupercard.Icon0")));
	}

	@Test
	public void tapIntentCarriesOnlyThisPushsNonEmptyExtras() {
		push("mp_message", "first", "deep_linking", "store", "mp_campaign_id", "c1", "url", "https://a.test/x");
		// The second push carries an empty campaign id and no url.
		push("mp_message", "second", "deep_linking", "arena", "mp_campaign_id", "");

		Notification shown = posted().get(0);
		assertEquals("second", shadowOf(shown).getContentText());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals("arena", tap.getStringExtra("general_deep_linking"));
		// Neither the first push's url and campaign nor the second's empty campaign id reach the
		// tap intent.
		assertFalse(tap.hasExtra("mp_campaign_id"));
		assertFalse(tap.hasExtra("url"));
		// With no mp_channel_id, the channel defaults to PUSH_CHANNEL_MISC.
		assertEquals("PUSH_CHANNEL_MISC", tap.getStringExtra("mp_channel_id"));
	}

	@Test
	public void tokenReachesEngineOnlyWhileItsLibraryIsLoaded() {
		// The flag is static, so finally restores it for every later test in the same process.
		LifeCycleEvents.mLibrariesLoaded = false;
		try {
			newToken("t3");
		} finally {
			LifeCycleEvents.mLibrariesLoaded = true;
		}

		// With the flag down, the service delivers nothing to the engine.
		assertEquals(List.of(), Engine.calls("deliverString"));
	}
}
