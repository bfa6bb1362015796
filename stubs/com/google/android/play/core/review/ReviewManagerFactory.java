// Stand-in for the Play Store's in-app review service (Play Core 1.x is not served): a request
// gives a ReviewInfo when the Play Store app is installed and fails at once without it; launching
// the flow with it opens the app's page in the Play Store, where the review is written.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
	// The review error code of a missing Play Store.
	static final int PLAY_STORE_NOT_FOUND = -1;
	static final String PLAY_STORE = "com.android.vending";

	public static ReviewManager create(final Context context) {
		return new ReviewManager() {
			@Override
			public Task<ReviewInfo> requestReviewFlow() {
				Task<ReviewInfo> task = new Task<>();
				try {
					context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
					task.complete(new ReviewInfo(), null);
				} catch (PackageManager.NameNotFoundException e) {
					task.complete(null, new ReviewException(PLAY_STORE_NOT_FOUND));
				}
				return task;
			}

			@Override
			public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
				Task<Void> task = new Task<>();
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.getPackageName())).setPackage(PLAY_STORE));
				// Completes at once and ignores reviewInfo; the library completes only once its
				// in-app review flow has ended.
				task.complete(null, null);
				return task;
			}
		};
	}
}
