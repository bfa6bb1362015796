// Stand-in for Firebase Crashlytics (its library needs the app's Firebase config and its
// servers): keeps the custom keys, log lines and user id a crash report would carry, and writes
// each to the log under the tag FirebaseCrashlytics.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
	private final Map<String, String> mKeys = new HashMap<>();
	private final List<String> mLogs = new ArrayList<>();
	private String mUserId;
	private boolean mCollectionEnabled;

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
		mCollectionEnabled = enabled;
		Log.i(TAG, "setCrashlyticsCollectionEnabled(" + enabled + ")");
	}

	public synchronized void setCustomKey(String key, String value) {
		mKeys.put(key, value);
		Log.i(TAG, "setCustomKey(" + key + ", " + value + ")");
	}

	public synchronized void log(String message) {
		mLogs.add(message);
		Log.i(TAG, "log(" + message + ")");
	}

	public synchronized void setUserId(String id) {
		mUserId = id;
		Log.i(TAG, "setUserId(" + id + ")");
	}
}
