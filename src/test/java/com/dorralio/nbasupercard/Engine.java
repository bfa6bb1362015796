/*
 * Every test starts with launchGame, which sets the ABI and builds the activity through its full
 * start-up. calls reads back ShadowLog, so clearing ShadowLog anywhere also empties these lists.
 */
package com.dorralio.nbasupercard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// What the engine stand-in was handed: one "name(args)" line per native call, logged under CDEngine.
final class Engine {
	private Engine() {
	}

	// The device the tests describe: an ABI that StaticLibLoader loads the engine for.
	static void describeDevice() {
		ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
	}

	// The running game activity, launched on that device.
	static StaticLibLoader launchGame() {
		describeDevice();
		// setup runs create, start and resume before the activity is returned.
		return Robolectric.buildActivity(StaticLibLoader.class).setup().get();
	}

	// Runs what was posted to the main thread.
	static void idle() {
		// Runs the main-looper tasks due now; work on other threads is not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> calls() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CDEngine")) {
			calls.add(item.msg);
		}
		return calls;
	}

	static List<String> calls(String name) {
		List<String> named = new ArrayList<>();
		for (String call : calls()) {
			// Matching the name plus "(" keeps a short name from also matching a longer name that
			// merely starts with it.
			if (call.startsWith(name + "(")) named.add(call);
		}
		return named;
	}

	// The last call of that name, or "" when there was none.
	static String last(String name) {
		List<String> named = calls(name);
		return named.isEmpty() ? "" : named.get(named.size() - 1);
	}
}
