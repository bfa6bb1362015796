// Stand-in for the Facebook SDK's settings (the Facebook service is not rebuilt here). Its request
// codes are a block of 100 from the callback request code offset; it writes no debug logs, so the
// debug and logging switches have nothing to turn off.
package com.facebook;

public final class FacebookSdk {
	private static final int CALLBACK_OFFSET = 0xface;

	public static void setIsDebugEnabled(boolean enabled) {
	}

	public static void clearLoggingBehaviors() {
	}

	public static int getCallbackRequestCodeOffset() {
		return CALLBACK_OFFSET;
	}

	public static boolean isFacebookRequestCode(int requestCode) {
		return requestCode >= CALLBACK_OFFSET && requestCode < CALLBACK_OFFSET + 100;
	}
}
