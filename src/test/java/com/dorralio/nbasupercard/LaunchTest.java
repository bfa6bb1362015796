/*
 * Launches the game activity through a Robolectric controller, then takes it through a new intent,
 * an activity result, pause, state saving, stop and destroy. It checks that the engine was handed
 * each step once, in that order, by cutting every recorded call down to its name.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		Engine.describeDevice();
	}

	@Test
	public void launchHandsEveryLifeCycleStepToTheEngine() {
		ActivityController<StaticLibLoader> controller = Robolectric.buildActivity(StaticLibLoader.class).setup();
		StaticLibLoader game = controller.get();

		// Launching loads the shared library and registers this activity as the game instance.
		assertTrue(LifeCycleEvents.isSharedLibraryLoaded());
		assertSame(game, LifeCycleEvents.getGameInstance());
		View view = game.getCurrentView();
		assertTrue(view instanceof CDSurfaceView);
		// The view's parent container is given an id rather than View.NO_ID.
		assertNotEquals(View.NO_ID, ((View) view.getParent()).getId());
		assertTrue(view.isShown());

		// The new intent replaces the one getIntent returns.
		controller.newIntent(new Intent("open").putExtra("k", "v"));
		assertEquals("open", game.getIntent().getAction());
		game.onActivityResult(7, 1, null);
		controller.pause().saveInstanceState(new android.os.Bundle()).stop().destroy();

		List<String> steps = new ArrayList<>();
		for (String call : Engine.calls()) {
			// Keeps only the name before '(' so argument values don't matter here.
			steps.add(call.substring(0, call.indexOf('(')));
		}
		assertEquals(List.of("onCreate", "onStart", "onResume", "onNewIntent",
				"onActivityResult", "onPause", "onSaveInstanceState", "onStop", "onDestroy"), steps);
		// The request code 7, result code 1 and null data end the onActivityResult call.
		assertTrue(Engine.calls("onActivityResult").get(0).endsWith(", 7, 1, null)"));
	}
}
