// Stand-in for Firebase Crashlytics (its library needs the app's Firebase config and its
// servers): writes the custom keys, log lines and user id a crash report would carry to the log
// under the tag FirebaseCrashlytics.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
		// Only logged: passing false stops nothing here, while the library then stops sending
		// crash reports.
		Log.i(TAG, "setCrashlyticsCollectionEnabled(" + enabled + ")");
	}

	public synchronized void setCustomKey(String key, String value) {
		Log.i(TAG, "setCustomKey(" + key + ", " + value + ")");
	}

	public synchronized void log(String message) {
		Log.i(TAG, "log(" + message + ")");
	}

	public synchronized void setUserId(String id) {
		Log.i(TAG, "setUserId(" + id + ")");
	}
}
