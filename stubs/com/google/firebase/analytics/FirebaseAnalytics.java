// Stand-in for Firebase Analytics (not served): keeps each event logged to it and writes it to
// the log under the tag FirebaseAnalytics.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
	private final List<String> mEvents = new ArrayList<>();

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public synchronized void logEvent(String name, Bundle params) {
		String event = name + ", " + params;
		mEvents.add(event);
		Log.i("FirebaseAnalytics", "logEvent(" + event + ")");
	}
}
