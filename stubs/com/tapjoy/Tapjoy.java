// Stand-in for the Tapjoy 12.x SDK entry point (the SDK is not served): a connect or user-ID change
// succeeds, answered on the main thread as the SDK answers; each placement name has one placement.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Tapjoy {
	private static final Map<String, TJPlacement> placements = new HashMap<>();
	private static boolean connected;

	static void post(Runnable work) {
		new Handler(Looper.getMainLooper()).post(work);
	}

	/**
	 * Ignored here, while Tapjoy keeps the activity to show content on.
	 */
	public static void setActivity(Activity activity) {
	}

	/**
	 * Key and flags are ignored, so any key connects, unlike Tapjoy.
	 */
	public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
		post(() -> {
			connected = true;
			listener.onConnectSuccess();
		});
	}

	public static boolean isConnected() {
		return connected;
	}

	public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
		TJPlacement placement = placements.computeIfAbsent(name, TJPlacement::new);
		placement.listener = listener;
		return placement;
	}

	public static void setUserID(String id, TJSetUserIDListener listener) {
		post(listener::onSetUserIDSuccess);
	}

	// Session start and end are not reported anywhere here.
	public static void onActivityStart(Activity activity) {
	}

	public static void onActivityStop(Activity activity) {
	}
}
