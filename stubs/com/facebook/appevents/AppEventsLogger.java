// Stand-in for the Facebook SDK's app events logger (the Facebook service is not reached here):
// events and purchases wait in one queue, and a flush sends them, here to the log under the tag
// "AppEvents", and empties the queue.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	/**
	 * Grows until flush is called; the SDK also flushes on its own, on a timer and after enough
	 * events.
	 */
	private static final List<String> queue = new ArrayList<>();

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void flush() {
		synchronized (queue) {
			if (queue.isEmpty()) return;
			Log.i("AppEvents", "flush " + queue);
			queue.clear();
		}
	}

	public void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		add(eventName + (parameters == null ? "" : " " + parameters));
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		logPurchase(purchaseAmount, currency, null);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		add("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode() + (parameters == null ? "" : " " + parameters));
	}

	private static void add(String event) {
		synchronized (queue) {
			queue.add(event);
		}
	}
}
