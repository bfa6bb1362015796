/*
 * Builds the game and registers one notification channel, "daily", from a Bundle whose keys end in
 * the channel's index 0. It then checks local notifications and the progress notification. A local
 * notification is scheduled as an AlarmManager alarm, and firing that alarm posts it. The alarm
 * IDs live in the CD_ALARMS preferences. The progress notification uses id 9001 and is updated on
 * the main looper, so each test runs Engine.idle before reading it.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

// Jobs 5 and 6: local notifications through CDAlarmReceiver, and the progress notification.
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private StaticLibLoader game;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager shown;

	@Before
	public void setUp() {
		game = Engine.launchGame();
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
		Bundle channels = new Bundle();
		channels.putString("ID0", "daily");
		channels.putString("NAME0", "Daily cards");
		channels.putString("DESCRIPTION0", "Reminders");
		game.initChannels(channels);
	}

	/**
	 * The key and the preferences file share the name CD_ALARMS.
	 */
	private String storedIDs() {
		return game.getSharedPreferences("CD_ALARMS", 0).getString("CD_ALARMS", null);
	}

	@Test
	public void alarmPostsTheNotificationAndRemoveAllClearsIt() {
		// With no stored IDs, the first alarm gets ID 1, which is also the posted notification's
		// id.
		game.localNotificationRegister("Your pack is ready", "unused", "daily", "max", 0, 1, 30, 0, false);
		assertEquals("1", storedIDs());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Firing the alarm only queues the work, and Engine.idle then posts the notification.
		alarms.fireAlarm(alarm);
		Engine.idle();

		Notification posted = shown.getNotification(1);
		// The title is always "Card Game", and the text is the first argument. The second argument
		// does not appear.
		assertEquals("Card Game", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your pack is ready", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("daily", posted.getChannelId());
		assertNotNull(game.getSystemService(NotificationManager.class).getNotificationChannel("daily"));
		assertEquals(R.mipmap.ic_silhouette, posted.getSmallIcon().getResId());

		// Removing everything cancels the alarms, clears posted notifications and leaves an empty
		// ID list. The channel stays enabled.
		game.localNotificationRemoveAll();
		assertEquals(List.of(), alarms.getScheduledAlarms());
		assertEquals(0, shown.size());
		assertEquals("", storedIDs());
		assertEquals(true, game.isNotificationChannelEnabled("daily"));
	}

	@Test
	public void progressNotificationShowsBumpsAndText() {
		// Max 10, a bump of 4, and the message replaces both the text and the big text.
		game.showProgressDialog("Downloading", 10, true);
		game.bumpProgressDialog(4);
		game.setProgressDialogMessage("Unpacking");
		Engine.idle();
		Notification progress = shown.getNotification(9001);
		assertEquals("NOTIFICATION_CHANNEL_PROGRESS", progress.getChannelId());
		assertEquals(10, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertEquals(4, progress.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals("Unpacking", progress.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Unpacking", progress.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		// Hiding cancels notification 9001 once the looper runs.
		game.hideProgressDialog();
		Engine.idle();
		assertNull(shown.getNotification(9001));
	}

	// The engine bumps from its own thread, so a bump can come before the notification is built.
	@Test
	public void earlyProgressBumpCountsOnce() throws InterruptedException {
		// The show and the first bump happen off the main thread before the notification is built.
		Thread engine = new Thread(() -> {
			game.showProgressDialog("", 100, true);
			game.bumpProgressDialog(5);
		});
		engine.start();
		engine.join();
		Engine.idle();
		game.bumpProgressDialog(3);
		Engine.idle();

		// 5 from the early bump plus 3 gives 8, so the early bump counts once.
		assertEquals(8, shown.getNotification(9001).extras.getInt(Notification.EXTRA_PROGRESS));
	}

	// The alarm IDs are kept as a comma-separated hex list; a new alarm takes the largest plus one.
	@Test
	public void alarmIDsAreAHexListAndTheNextIsOneAboveTheLargest() {
		// The empty entry between the commas is dropped. The largest ID is ff (255), so the new
		// one is 100 in hex (256), appended at the end.
		game.getSharedPreferences("CD_ALARMS", 0).edit().putString("CD_ALARMS", "ff,,a").commit();
		game.localNotificationRegister("Back soon", "", "daily", "low", 1, 0, 0, 0, true);

		assertEquals("ff,a,100", storedIDs());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The final true makes the alarm repeat daily: 24 * 60 * 60 * 1000 = 86,400,000 ms.
		assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
		alarms.fireAlarm(alarm);
		Engine.idle();
		// The notification is posted under the new alarm's ID, 256.
		assertEquals("Back soon", shown.getNotification(256).extras.getString(Notification.EXTRA_TEXT));
	}
}
