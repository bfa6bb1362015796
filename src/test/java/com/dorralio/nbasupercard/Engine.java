package com.dorralio.nbasupercard;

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
			if (call.startsWith(name + "(")) named.add(call);
		}
		return named;
	}
}
