// Stand-in for Adjust's tracker (Adjust 4.x is not served, and its servers are not reached). It keeps
// the config from onCreate and the events and opened links it is given; events are sent, here to the
// log under the tag "Adjust", while the app is resumed, and kept until then. The attribution is none
// until the service sets one, which also goes to the config's attribution listener.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
	private static AdjustConfig config;
	private static AdjustAttribution attribution;
	private static boolean resumed;
	private static final List<String> pending = new ArrayList<>();

	public static synchronized void onCreate(AdjustConfig adjustConfig) {
		config = adjustConfig;
		attribution = null;
		pending.clear();
	}

	public static synchronized void onResume() {
		resumed = true;
		send();
	}

	public static synchronized void onPause() {
		resumed = false;
	}

	public static synchronized void trackEvent(AdjustEvent event) {
		pending.add("event " + event);
		send();
	}

	public static synchronized void appWillOpenUrl(Uri url, Context context) {
		if (url != null) {
			pending.add("link " + url);
			send();
		}
	}

	public static synchronized AdjustAttribution getAttribution() {
		return attribution;
	}

	// The attribution the service answers for this install.
	public static void setAttribution(AdjustAttribution adjustAttribution) {
		OnAttributionChangedListener listener;
		synchronized (Adjust.class) {
			attribution = adjustAttribution;
			listener = config == null ? null : config.onAttributionChangedListener;
		}
		if (listener != null) listener.onAttributionChanged(adjustAttribution);
	}

	private static void send() {
		if (config == null || !resumed || pending.isEmpty()) return;
		// Events and links go to the log in this stub, unlike Adjust, which sends them to its
		// servers.
		Log.i("Adjust", config.appToken + " " + config.environment + " " + pending);
		pending.clear();
	}
}
