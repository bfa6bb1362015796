// Stand-in for the Play Store's in-app review service (Play Core 1.x is not served): a request
// gives a ReviewInfo, and launching the flow with it completes (the review dialog is the store's).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
	// The review error code of a request the store cannot take.
	static final int INVALID_REQUEST = -2;

	public static ReviewManager create(Context context) {
		return new ReviewManager() {
			@Override
			public Task<ReviewInfo> requestReviewFlow() {
				Task<ReviewInfo> task = new Task<>();
				task.complete(new ReviewInfo(), null);
				return task;
			}

			@Override
			public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
				Task<Void> task = new Task<>();
				task.complete(null, reviewInfo == null ? new ReviewException(INVALID_REQUEST) : null);
				return task;
			}
		};
	}
}
