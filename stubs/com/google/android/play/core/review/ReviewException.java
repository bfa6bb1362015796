// Stand-in for the Play Store's in-app review service (Play Core 1.x is not served).
package com.google.android.play.core.review;

public class ReviewException extends Exception {
	public ReviewException(int errorCode) {
		super("Review error " + errorCode);
	}
}
