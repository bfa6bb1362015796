// Stand-in for Firebase Cloud Messaging's received message: the data are the message's string
// extras; extras under "gcm.notification." make up its notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private static final String NOTIFICATION_PREFIX = "gcm.notification.";
	private final Map<String, String> mData = new HashMap<>();
	private Notification mNotification;

	public RemoteMessage(Bundle extras) {
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (key.startsWith(NOTIFICATION_PREFIX)) {
				mNotification = new Notification(extras.getString(NOTIFICATION_PREFIX + "body"));
			} else if (value instanceof String) {
				// Every other string extra becomes data here; the library keeps its own keys, such
				// as from and google.*, out of it.
				mData.put(key, (String) value);
			}
		}
	}

	public Map<String, String> getData() {
		return mData;
	}

	public Notification getNotification() {
		return mNotification;
	}

	public static class Notification {
		private final String mBody;

		Notification(String body) {
			mBody = body;
		}

		public String getBody() {
			return mBody;
		}
	}
}
