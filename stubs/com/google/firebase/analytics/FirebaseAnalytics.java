// Stand-in for Firebase Analytics (not served): writes each event logged to it to the log under
// the tag FirebaseAnalytics.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public synchronized void logEvent(String name, Bundle params) {
		Log.i("FirebaseAnalytics", "logEvent(" + name + ", " + params + ")");
	}
}
