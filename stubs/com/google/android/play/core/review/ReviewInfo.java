// Stand-in for the Play Store's in-app review service (Play Core 1.x is not served): what a
// review request hands back, to be passed to launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
	ReviewInfo() {
	}
}
