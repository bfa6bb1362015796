// Stand-in for ironSource 7.x's interstitial callbacks (the SDK is not served).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialListener {
	void onInterstitialAdReady();

	void onInterstitialAdLoadFailed(IronSourceError error);

	void onInterstitialAdOpened();

	void onInterstitialAdClosed();

	void onInterstitialAdShowSucceeded();

	void onInterstitialAdShowFailed(IronSourceError error);

	void onInterstitialAdClicked();
}
