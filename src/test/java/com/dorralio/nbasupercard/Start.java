/*
 * Nothing is asserted, so the run fails only if a lifecycle step or the printing throws, and the
 * output is meant to be read by hand. Engine.describeDevice runs first, before the activity is
 * built.
 */
package com.dorralio.nbasupercard;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The start (README): runs the launcher activity in Robolectric with the engine stand-in loaded,
// through create, start, resume, pause, stop and destroy, and prints what the engine was handed
// and the activity's view tree.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Engine.describeDevice();
		ActivityController<StaticLibLoader> game = Robolectric.buildActivity(StaticLibLoader.class).setup();
		System.out.println("View tree:");
		print(game.get().getWindow().getDecorView(), "  ");
		game.pause().stop().destroy();
		System.out.println("The engine was handed:");
		// The calls are printed after destroy, so the list includes whatever the teardown steps
		// handed over.
		for (String call : Engine.calls()) {
			System.out.println("  " + call);
		}
	}

	/**
	 * Walks the tree depth first and adds two spaces per level. The id is printed only when one is
	 * set, and "shown" only when isShown() holds.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName()
				+ (view.getId() != View.NO_ID ? " id=" + view.getId() : "") + (view.isShown() ? " shown" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
