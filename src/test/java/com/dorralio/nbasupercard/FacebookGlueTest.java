/*
 * Runs CDFacebookGlue from onCreate through login, graph requests, app events, the friend picker
 * and logout, checking the engine log at each step. Screens the glue opens for a result are
 * answered by answer(), which replays the round trip the activity would make, so the glue's
 * callbacks fire. tearDown destroys the glue and logs out so login state does not carry into the
 * next test.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookGlueTest {
	private StaticLibLoader game;
	private final CDFacebookGlue glue = new CDFacebookGlue();

	@Before
	public void setUp() {
		game = Engine.launchGame();
	}

	@After
	public void tearDown() {
		glue.onDestroy();
		// LoginManager and the current access token are process-wide; without logging out, the
		// next test would start signed in.
		LoginManager.getInstance().logOut();
	}

	// The person answers the screen the game opened for a result, Android hands the result to the
	// game, and the engine forwards it to the glue.
	private ShadowActivity.IntentForResult answer(int resultCode) {
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(started.intent, resultCode, null);
		// The result is handed to the glue here by hand, as the engine does, because the glue does
		// not watch the activity itself.
		glue.onActivityResult(game, started.requestCode, resultCode, null);
		Engine.idle();
		return started;
	}

	private static List<String> delivered() {
		// Keeps only deliver* calls; other engine calls in the log are ignored.
		return Engine.calls().stream().filter(c -> c.startsWith("deliver")).toList();
	}

	@Test
	public void facebookSignInGraphEventsFriendPickerAndLogout() {
		// The deferred link is set before onCreate, which fetches it; its decoded query goes to
		// channel 69.
		AppLinkData.setDeferredAppLink(Uri.parse("cd2k://open?team=A%20B"));
		glue.onCreate(game, null, "Game");
		Engine.idle();
		assertEquals(List.of("deliverString(69, team=A B)"), Engine.calls("deliverString"));

		glue.authorize(true);
		// A silent authorize with no usable token fails at once on channel 6 with that message.
		assertEquals("deliverString(6, Silent login, token is null or expired)", Engine.calls("deliverString").get(1));
		glue.authorize(false);
		answer(Activity.RESULT_OK);
		String token = AccessToken.getCurrentAccessToken().getToken();
		// After the two earlier strings, a successful interactive login shows the token on channel
		// 1 and true on channel 3, delivered twice.
		assertEquals(List.of("deliverString(1, " + token + ")", "deliverBoolean(3, true)", "deliverString(1, " + token + ")",
				"deliverBoolean(3, true)"), delivered().subList(2, 6));
		// Permission names match regardless of case: PUBLIC_PROFILE here, public_profile in the
		// next test.
		assertTrue(glue.isSessionValid() && glue.hasPermission("PUBLIC_PROFILE"));

		String userId = AccessToken.getCurrentAccessToken().getUserId();
		assertEquals("{\"id\":\"" + userId + "\"}", glue.request("me"));
		// A POST to the feed is not carried out; request returns this error text instead of a JSON
		// body.
		assertEquals("Unsupported POST request: /me/feed", glue.request("me/feed", new Bundle(), "post", null));

		glue.newLogger();
		Bundle level = new Bundle();
		level.putString("level", "3");
		glue.logEvent("level_up", level);
		glue.logPurchase(0.5, null);
		glue.onStop();
		// Events are held until onStop flushes them in one batch, and a null currency on the
		// purchase comes out as USD.
		assertEquals("flush [level_up Bundle[{level=3}], purchase 0.5 USD]", ShadowLog.getLogsForTag("AppEvents").get(0).msg);

		glue.openFriendPicker();
		// Opening the picker reports true on channel 29, and answering it then reports true on
		// channel 7.
		assertEquals("deliverBoolean(29, true)", Engine.calls("deliverBoolean").get(2));
		ShadowActivity.IntentForResult picker = answer(Activity.RESULT_OK);
		assertEquals("https://fb.gg/me/friendfinder/100000000000000", picker.intent.getDataString());
		assertEquals("deliverBoolean(7, true)", Engine.calls("deliverBoolean").get(3));

		// logout returns the string "true". Once its posted work runs, the token is gone and the
		// engine gets an empty token on 1 and true on 3.
		assertEquals("true", glue.logout());
		Engine.idle();
		assertNull(AccessToken.getCurrentAccessToken());
		List<String> calls = delivered();
		assertEquals(List.of("deliverString(1, )", "deliverBoolean(3, true)"), calls.subList(calls.size() - 2, calls.size()));
	}

	@Test
	public void loginReportsOnThePermissionChannelOnlyForAPendingRequest() {
		glue.onCreate(game, null, "Game");
		glue.authorize(false);
		answer(Activity.RESULT_OK);
		glue.requestPermissions(new String[] {"user_friends"}, false);
		answer(Activity.RESULT_OK);
		// Granting the extra permission keeps the one from login.
		assertTrue(glue.hasPermission("user_friends") && glue.hasPermission("public_profile"));
		glue.requestPermissions(new String[] {"user_friends"}, false);
		answer(Activity.RESULT_CANCELED);
		glue.authorize(false);
		answer(Activity.RESULT_CANCELED);

		// Channel 28 fires once per permission request: true for the granted one, false for the
		// cancelled one. Plain logins add nothing there.
		assertEquals(List.of("deliverBoolean(28, true)", "deliverBoolean(28, false)"), delivered().stream().filter(c -> c.startsWith("deliverBoolean(28,")).toList());
	}

	@Test
	public void onlyDeferredLinksStartingWithCd2kAndHavingAQueryReachTheEngine() {
		glue.onCreate(game, null, "Game");
		// The first link is rejected for its scheme and the second for lacking a query. The third
		// passes, and its query decodes from a%3Db to a=b.
		for (String link : new String[] {"game://open/cd2k?x=1", "cd2k://open", "cd2k://open?a%3Db"}) {
			AppLinkData.setDeferredAppLink(Uri.parse(link));
			glue.FacebookDeferredAppLink();
		}
		// Calling again with the last link still set adds no second a=b line.
		glue.FacebookDeferredAppLink();
		Engine.idle();

		assertEquals(List.of("deliverString(69, a=b)"), Engine.calls("deliverString"));
	}
}
