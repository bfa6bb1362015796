// Stand-in for ironSource 7.x's manual-load rewarded video callbacks (the SDK is not served).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedVideoManualListener extends RewardedVideoListener {
	void onRewardedVideoAdReady();

	void onRewardedVideoAdLoadFailed(IronSourceError error);
}
