/*
 * Checks StaticLibLoader's own methods on a freshly launched game. Device values are set through
 * Robolectric shadows (build fields, storage state, network capabilities, package features) and
 * then read back through the numbered selector getters and the named helpers.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

// Jobs 7, 8 and 29: the key/value store, system queries and the install-referrer receiver.
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
	private StaticLibLoader game;

	@Before
	public void setUp() {
		game = Engine.launchGame();
	}

	@Test
	public void keyValueStoreKeepsValuesInThePrivatePrefs() {
		assertFalse(game.hasSharedPref("level"));
		// The values go to the CD_PRIVATE_PREFS file in mode 0 (private), and the test reads them
		// back from that file directly.
		game.putSharedPrefInt("level", 7);
		game.putSharedPrefString("name", "Ann");

		assertTrue(game.hasSharedPref("level"));
		assertEquals(7, game.getSharedPrefInt("level", 0));
		assertEquals("Ann", game.getSharedPrefString("name", ""));
		// A key that was never stored returns the default passed in.
		assertEquals("none", game.getSharedPrefString("team", "none"));
		SharedPreferences stored = game.getSharedPreferences("CD_PRIVATE_PREFS", 0);
		assertEquals(7, stored.getInt("level", 0));
		assertEquals("Ann", stored.getString("name", null));
	}

	@Test
	public void systemQueriesAnswerFromTheDevice() throws Exception {
		assertEquals(Build.VERSION.SDK_INT, game.getSystemInt(10));
		// Selector 9 answers an int and a string, and the string's last dotted part is that same
		// int.
		assertEquals(8163189, game.getSystemInt(9));
		assertEquals("4.5.0.8163189", game.getSystemString(9));
		assertEquals(game.getPackageName(), game.getSystemString(12));
		assertEquals(game.getFilesDir().getAbsolutePath(), game.getInternalPath());
		assertEquals(game.getExternalFilesDir(null).getAbsolutePath(), game.getExternalPath());
		assertEquals(game.getResources().getConfiguration().densityDpi, game.getSystemFloat(1), 0f);
		ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
		NetworkCapabilities network = ShadowNetworkCapabilities.newInstance();
		// The active network first has no capabilities, so getSystemBool(3) is false. Adding
		// INTERNET then makes isNetworkAvailable() true.
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), network);
		assertFalse(game.getSystemBool(3));
		shadowOf(network).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		assertTrue(game.isNetworkAvailable());
		// This answers true for the game's own package and false for one that is not installed.
		assertTrue(game.getActivityInfo(game.getPackageName()));
		assertFalse(game.getActivityInfo("com.example.absent"));
		assertFalse(game.isJoystickConnected());
		FeatureInfo gles = new FeatureInfo();
		// 0x30002 is 196610 in decimal, which is how the feature appears under GLESversion in the
		// JSON.
		gles.reqGlEsVersion = 0x30002;
		shadowOf(game.getPackageManager()).addSystemAvailableFeature(gles);
		// The HPE_EXPERIENCE feature flag is what makes isGooglePlayGamesForPC() true.
		shadowOf(game.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
		assertTrue(game.isGooglePlayGamesForPC());
		// No app is registered for a browser or a mail intent, so both checks are false.
		assertFalse(game.hasBrowserIntent("https://127.0.0.1/"));
		assertFalse(game.isMailClientPresent());
		// A non-empty address begins with "/", the form InetAddress.toString() gives an address
		// that has no host name.
		assertTrue(game.getIPAddress().isEmpty() || game.getIPAddress().startsWith("/"));
		JSONArray features = new JSONArray(game.getSystemFeaturesJSON());
		assertEquals("{\"flags\":0,\"name\":\"\",\"GLESversion\":196610,\"version\":0}", features.getString(0));
	}

	// Each getter has its own selector numbering; unknown selectors give the getter's default.
	@Test
	public void selectorsPickTheirOwnValues() {
		ShadowBuild.setModel("Model M");
		ShadowBuild.setProduct("Product P");
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setBrand("Brand B");
		ShadowBuild.setDevice("Device D");
		ShadowBuild.setSupportedAbis(new String[] {"x86_64", "arm64-v8a"});

		// Selectors 6 and 18 give "", 7 and 8 give the default locale's "en" and "US", and 17
		// joins the supported ABIs with ";".
		assertEquals(List.of("Model M", "Product P", "Maker", "", "en", "US", "Brand B", "x86_64;arm64-v8a", "", "Device D"),
				List.of(game.getSystemString(3), game.getSystemString(4), game.getSystemString(5), game.getSystemString(6),
						game.getSystemString(7), game.getSystemString(8), game.getSystemString(16), game.getSystemString(17),
						game.getSystemString(18), game.getSystemString(24)));
		assertEquals(game.getFilesDir().getAbsolutePath(), game.getSystemString(1));
		// Unknown selectors fall back to each getter's default: -1, -1L and 0f.
		assertEquals(-1, game.getSystemInt(0));
		assertEquals(-1, game.getSystemInt(11));
		assertEquals(-1L, game.getSystemLong(3));
		assertEquals(0f, game.getSystemFloat(3), 0f);
		// With storage mounted read-only, selector 1 is true and selector 2 is false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(game.getSystemBool(1));
		assertFalse(game.getSystemBool(2));
		assertFalse(game.getSystemBool(4));
		// Selector 6 answers true once and false on the next call, so reading it changes what it
		// returns.
		assertTrue(game.getSystemBool(6));
		assertFalse(game.getSystemBool(6));
	}

	@Test
	public void installReferrerIsReceivedAndIgnored() {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.getPackageName())
				.putExtra("referrer", "utm_source=test");
		List<ResolveInfo> receivers = game.getPackageManager().queryBroadcastReceivers(referrer, 0);
		// The referrer intent resolves to ReferrerReceiver in the game's package, which shows the
		// receiver is declared for it.
		assertEquals(new ComponentName(game, ReferrerReceiver.class).getClassName(), receivers.get(0).activityInfo.name);
		int before = Engine.calls().size();

		game.sendBroadcast(referrer);
		Engine.idle();

		// Receiving the broadcast hands the engine nothing and starts no activity.
		assertEquals(before, Engine.calls().size());
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
	}
}
