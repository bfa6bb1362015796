/*
 * Drives CDGooglePlusGlue on a freshly launched game and checks what it hands the engine.
 * GamesServer holds the two achievements defined in setUp and the leaderboard scores the glue
 * posts. Engine records each call as a string, and the assertions read those records after
 * Engine.idle(). Sign-in state outlives a single glue, so several tests build a second glue with
 * newGlue() to show what a later session inherits.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

// The engine's part in Play Games (job 24): it makes the glue, calls it, and reads what it was handed.
@RunWith(RobolectricTestRunner.class)
public class PlayGamesGlueTest {
	/**
	 * SIGN_IN is the request code the glue's own sign-in screen is started with. RESOLVE is the
	 * one whose failure and cancel results are fed back in by hand.
	 */
	private static final int SIGN_IN = 26141;
	private static final int RESOLVE = 26142;
	private StaticLibLoader game;
	private CDGooglePlusGlue glue;

	/**
	 * ach.first is defined with 0 steps and ach.ten with 10, and the load results below reflect
	 * these totals.
	 */
	@Before
	public void setUp() {
		game = Engine.launchGame();
		GamesServer.of(game).defineAchievement("ach.first", "First win", 0);
		GamesServer.of(game).defineAchievement("ach.ten", "Ten wins", 10);
		glue = newGlue();
	}

	/**
	 * onCreate must come before initGlue. Each new glue starts with no sign-in of its own and only
	 * sees what earlier sessions stored.
	 */
	private CDGooglePlusGlue newGlue() {
		CDGooglePlusGlue made = new CDGooglePlusGlue();
		made.onCreate(game, null);
		made.initGlue();
		return made;
	}

	// The interactive sign-in: the screen the glue started answers, and its result comes back. Android checks that
	// the screen is declared (the Games app's screens, opened later, are that app's own).
	private void signInOnScreen() {
		shadowOf(game.getApplication()).checkActivities(true);
		assertTrue(glue.signIn(false));
		shadowOf(game.getApplication()).checkActivities(false);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(SIGN_IN, started.requestCode);
		// The hub screen is built from the glue's own intent, so its result code and data are
		// whatever it set on create, and that result is passed straight back to the glue.
		Activity screen = Robolectric.buildActivity(SignInHubActivity.class, started.intent).create().get();
		glue.onActivityResult(game, SIGN_IN, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Engine.idle();
	}

	@Test
	public void playerSignsInEarnsAchievementsPostsAScoreAndSignsOut() {
		// isConnected already answers true before any sign-in has happened.
		assertTrue(glue.isConnected());
		signInOnScreen();
		// A successful sign-in delivers one Bundle object describing the player.
		assertTrue(Engine.last("deliverObject").startsWith("deliverObject(37, Bundle[{"));
		assertTrue(Engine.last("deliverObject").contains("displayName=Local player"));

		glue.unlockAchievement("ach.first");
		glue.incrementAchievement("ach.ten", 4);
		Engine.idle();
		assertEquals(List.of("deliverString(42, ach.first)", "deliverString(42, ach.ten)"), Engine.calls("deliverString"));
		glue.loadAchievements(false);
		Engine.idle();
		// subList(1, 3) skips index 0, the sign-in bundle, and leaves the two achievements in the
		// order they were defined. Unlocked ach.first has state 0, and ach.ten at 4 of 10 steps
		// has state 1.
		List<String> loaded = Engine.calls("deliverObject").subList(1, 3);
		assertTrue(loaded.get(0).contains("id=ach.first") && loaded.get(0).contains("state=0"));
		assertTrue(loaded.get(1).contains("currentSteps=4") && loaded.get(1).contains("totalSteps=10") && loaded.get(1).contains("state=1"));
		assertEquals(List.of("deliverLong(41, 0)"), Engine.calls("deliverLong"));

		String player = GoogleSignIn.getLastSignedInAccount(game).getId();
		glue.submitLeaderboardScore("board.wins", 120);
		glue.submitLeaderboardScore("board.wins", 90);
		glue.showLeaderboard("board.wins");
		Engine.idle();
		// Of the two scores, 120 then 90, the best stays 120; the lower submission does not
		// replace it.
		assertEquals(Long.valueOf(120), GamesServer.of(game).bestScore(player, "board.wins"));
		ShadowActivity.IntentForResult board = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(26143, board.requestCode);
		assertEquals("board.wins", board.intent.getStringExtra("leaderboardId"));

		glue.signOut();
		Engine.idle();
		// Sign-out answers with deliverBoolean(50, true) and leaves no last signed-in account.
		assertEquals("deliverBoolean(50, true)", Engine.last("deliverBoolean"));
		assertNull(GoogleSignIn.getLastSignedInAccount(game));
	}

	@Test
	public void silentSignInNeedsASignedInPlayer() {
		// Silent sign-in with nobody signed in still returns true and then reports its failure
		// through two deliveries.
		assertTrue(glue.signIn(true));
		Engine.idle();
		assertEquals(List.of("deliverBoolean(50, true)"), Engine.calls("deliverBoolean"));
		assertEquals(List.of("deliverString(39, Failed delayed silent login)"), Engine.calls("deliverString"));

		signInOnScreen();
		CDGooglePlusGlue later = newGlue();
		assertTrue(later.signIn(true));
		Engine.idle();
		// After the interactive sign-in, the second glue's silent sign-in adds a second player
		// object.
		assertEquals(2, Engine.calls("deliverObject").size());
	}

	@Test
	public void cancelledSignInStopsSilentLoginsUntilAnInteractiveOne() {
		// A cancelled sign-in result answers deliverBoolean(51, true) at once, with no idle
		// needed. From then on a new glue's silent sign-in returns false and delivers nothing.
		glue.onActivityResult(game, SIGN_IN, Activity.RESULT_CANCELED, null);
		assertEquals("deliverBoolean(51, true)", Engine.last("deliverBoolean"));
		CDGooglePlusGlue later = newGlue();
		int before = Engine.calls().size();
		assertFalse(later.signIn(true));
		Engine.idle();
		assertEquals(before, Engine.calls().size());

		// A resolution failure is delivered as "Code: " followed by the result code. A resolution
		// cancel adds one deliverBoolean, which brings the count to 2.
		later.onActivityResult(game, RESOLVE, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);
		assertEquals("deliverString(39, Code: 10002)", Engine.last("deliverString"));
		later.onActivityResult(game, RESOLVE, Activity.RESULT_CANCELED, null);
		assertEquals(2, Engine.calls("deliverBoolean").size());

		glue = later;
		// Only an interactive sign-in clears the block, and after it a fresh glue's silent sign-in
		// returns true again.
		signInOnScreen();
		assertTrue(newGlue().signIn(true));
	}

	@Test
	public void failedAchievementCallsStillAnswerTheEngine() {
		// Before sign-in the load fails with deliverLong(40, -1), yet the unlock still answers
		// with its id.
		glue.loadAchievements(false);
		glue.unlockAchievement("ach.first");
		Engine.idle();
		assertEquals(List.of("deliverLong(40, -1)"), Engine.calls("deliverLong"));
		assertEquals(List.of("deliverString(42, ach.first)"), Engine.calls("deliverString"));

		signInOnScreen();
		// Incrementing ach.first, which has no steps, still answers. Asking 12 steps of ach.ten
		// stops at 10, so it ends unlocked (state 0) in the third object, after the sign-in bundle
		// and ach.first.
		glue.incrementAchievement("ach.first", 1);
		glue.incrementAchievement("ach.ten", 12);
		glue.loadAchievements(true);
		Engine.idle();
		assertEquals(3, Engine.calls("deliverString").size());
		assertTrue(Engine.calls("deliverObject").get(2).contains("currentSteps=10") && Engine.calls("deliverObject").get(2).contains("state=0"));
	}
}
