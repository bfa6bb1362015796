// Stand-in for Firebase Cloud Messaging's registration (it needs the app's Firebase config and
// its servers): the first token asked for is made here and kept in the app's preferences for the
// install.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public synchronized Task<String> getToken() {
		SharedPreferences prefs = ActivityThread.currentApplication()
				.getSharedPreferences("com.google.firebase.messaging", 0);
		String token = prefs.getString("token", null);
		if (token == null) {
			// A random UUID that no FCM server issued or knows, unlike the library's registration
			// token.
			token = UUID.randomUUID().toString();
			prefs.edit().putString("token", token).commit();
		}
		return Tasks.forResult(token);
	}
}
