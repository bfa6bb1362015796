// Stand-in for Firebase Cloud Messaging's service (firebase-messaging needs its servers and the
// app's Firebase config): when Android starts the service with a delivered message, the intent's
// extras become a RemoteMessage for onMessageReceived; a new-token intent's token goes to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_MESSAGING_EVENT.equals(action)) {
			Bundle extras = intent.getExtras();
			// Called on the main thread from onStartCommand here; the library calls
			// onMessageReceived on a background thread.
			onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
		} else if (ACTION_NEW_TOKEN.equals(action)) {
			onNewToken(intent.getStringExtra("token"));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
