/*
 * Each test calls the activity's public methods as the engine would, then checks the effects
 * through Robolectric shadows: started intents, dialogs, window flags, component states and
 * broadcasts. Work the activity posts to the main thread is run with Engine.idle before engine
 * calls are read. Answers to the engine are told apart only by the channel number in each deliver
 * line.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

// Dialogs, sharing, housekeeping, in-app review and the advertising id, as the engine asks for them.
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private StaticLibLoader game;

	@Before
	public void setUp() {
		game = Engine.launchGame();
	}

	private Intent nextChosen() {
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing goes through a chooser, so the real payload is the intent nested in
		// EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void dialogButtonsReportToTheEngine() {
		game.displayAlert("Play again?", "Yes", "No", "Cancel", "Match over");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Match over", shadowOf(alert).getTitle().toString());
		// Clicking the negative button is what produces the single deliverLong below, value 2 on
		// channel 57, once its posted work runs.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Engine.idle();

		game.displayFatalError("Please reinstall");
		AlertDialog fatal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Close", fatal.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The fatal dialog's Close button reports true on channel 26; the alert above sends
		// nothing on that channel.
		fatal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Engine.idle();

		assertEquals(List.of("deliverLong(57, 2)"), Engine.calls("deliverLong"));
		assertEquals(List.of("deliverBoolean(26, true)"), Engine.calls("deliverBoolean"));
	}

	@Test
	public void shareAndMailOfferChoosersWithTheTextAndFiles() throws Exception {
		game.shareText("I won!", "Match", "Share with");
		Intent text = nextChosen();
		assertEquals("I won!", text.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("text/plain", text.getType());

		File shot = new File(game.getFilesDir(), "public/shot.jpg");
		game.shareImage(shot.getPath(), "My team", "Team", "Share with");
		Intent image = nextChosen();
		// The file under files/public is exposed through the app's FileProvider as a content URI
		// under its files root, not as a file path.
		assertEquals(Uri.parse("content://com.dorralio.nbasupercard.fileprovider/files/public/shot.jpg"),
				image.getParcelableExtra(Intent.EXTRA_STREAM));

		game.sendEmail("Help", "It stopped", "support@localhost", "log text");
		// Unlike the share calls, this one needs idling before the chooser appears, because the
		// log file and the mail chooser come from posted work.
		Engine.idle();
		Intent mail = nextChosen();
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.dorralio.nbasupercard.fileprovider", attached.getAuthority());
		assertEquals("external_files", attached.getPathSegments().get(0));
		// The attachment's last path segment names a file in the external files dir, which holds
		// exactly the text passed in.
		File log = new File(game.getExternalFilesDir(null), attached.getLastPathSegment());
		assertEquals("log text", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void housekeepingActsOnSettingsScreenIconsAndStore() {
		game.goToAppSettings();
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals(Uri.parse("package:com.dorralio.nbasupercard"), settings.getData());

		game.allowDeviceToSleep(false);
		// false sets FLAG_KEEP_SCREEN_ON and true clears it, so the flag is the inverse of the
		// argument.
		assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		game.allowDeviceToSleep(true);
		assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Index 1 enables the Icon1 alias and disables Icon0, leaving one launcher entry active.
		game.setIconIndex(1);
		PackageManager pm = game.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(game, "com.dorralio.nbasupercard.Icon1")));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(game, "com.dorralio.nbasupercard.Icon0")));

		// This store request goes out as a broadcast rather than an activity start, so the last
		// broadcast is the one checked.
		game.openPlatformGameStoreForPlayableAds("{\"network\":\"Facebook\"}");
		List<Intent> sent = shadowOf(game.getApplication()).getBroadcastIntents();
		Intent store = sent.get(sent.size() - 1);
		assertEquals("com.facebook.cloud_gaming_daemon.SDK_REQUEST", store.getAction());
		assertEquals("openPlayStore", store.getStringExtra("type"));

		game.triggerFinish();
		assertTrue(game.isFinishing());
	}

	private void installPlayStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// Registers com.android.vending, so the review and advertising-id calls find the Play
		// Store installed.
		shadowOf(game.getPackageManager()).installPackage(store);
	}

	@Test
	public void inAppReviewIsRequestedAndLaunchedThroughThePlayStore() {
		installPlayStore();

		// askForInAppReview answers true at once; the store intent is started only when the posted
		// work runs.
		assertTrue(game.askForInAppReview());
		Engine.idle();

		Intent review = shadowOf(game).getNextStartedActivity();
		assertEquals("com.android.vending", review.getPackage());
		// The result is an intent for this package's details page, addressed to the Play Store
		// app.
		assertEquals(Uri.parse("market://details?id=com.dorralio.nbasupercard"), review.getData());
	}

	@Test
	public void advertisingIdsReachTheEngine() throws Exception {
		// With the Play Store there, the fetch asks Play services, which first read their version from the manifest.
		installPlayStore();
		game.googleAdvertisingIDFetch();
		// The fetch answers from another thread, so the test waits with HttpTest.awaitCall. Here
		// it ends with only error=true on channel 66.
		assertEquals("deliverBundle(66, Bundle[{error=true}])", HttpTest.awaitCall("deliverBundle", c -> true));

		// The Amazon fetch reads the advertising_id and limit_ad_tracking secure settings, so the
		// value 1 is reported as limit=true.
		Settings.Secure.putString(game.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
		Settings.Secure.putInt(game.getContentResolver(), "limit_ad_tracking", 1);
		game.amazonAdvertisingIDFetch();
		String amazon = HttpTest.awaitCall("deliverBundle", c -> c.contains("38400000"));
		assertTrue(amazon, amazon.contains("id=38400000-8cf0-11bd-b23e-10b96e40000d") && amazon.contains("limit=true")
				&& amazon.contains("error=false"));
	}
}
