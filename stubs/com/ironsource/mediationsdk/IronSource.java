// Stand-in for the ironSource 7.x mediation SDK entry point (the SDK is not served). init starts a
// session with no ad; an ad loads by itself after init, or on loadRewardedVideo once manual load is
// chosen; showing it opens and starts it, then, as a later step, ends and closes it; the ad is used
// up. No placement is capped and no reward is granted here. Callbacks arrive on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

public class IronSource {
	private static RewardedVideoListener listener;
	private static boolean manualLoad;
	private static boolean initialized;
	private static boolean available;

	private static void post(Runnable work) {
		new Handler(Looper.getMainLooper()).post(work);
	}

	/**
	 * Ignored here; the library passes the id on to the ad networks and to server-side reward
	 * callbacks.
	 */
	public static void setUserId(String userId) {
	}

	// No segment or interstitial is served here.
	public static void setSegmentListener(SegmentListener segmentListener) {
	}

	public static void setInterstitialListener(InterstitialListener interstitialListener) {
	}

	public static void setSegment(IronSourceSegment segment) {
	}

	public static void setManualLoadRewardedVideo(RewardedVideoManualListener manualListener) {
		listener = manualListener;
		manualLoad = true;
	}

	public static void setRewardedVideoListener(RewardedVideoListener videoListener) {
		listener = videoListener;
		manualLoad = false;
	}

	/**
	 * appKey is never checked here, so any key starts a session; the library's init validates it.
	 */
	public static void init(Activity activity, String appKey) {
		initialized = true;
		available = false;
		if (!manualLoad) load();
	}

	public static void loadRewardedVideo() {
		if (initialized && manualLoad) load();
		else if (manualLoad) post(() -> ((RewardedVideoManualListener) listener).onRewardedVideoAdLoadFailed(new IronSourceError()));
	}

	private static void load() {
		post(() -> {
			available = true;
			if (manualLoad) ((RewardedVideoManualListener) listener).onRewardedVideoAdReady();
			else listener.onRewardedVideoAvailabilityChanged(true);
		});
	}

	public static boolean isRewardedVideoAvailable() {
		return available;
	}

	public static boolean isRewardedVideoPlacementCapped(String placementName) {
		return false;
	}

	public static void showRewardedVideo(String placementName) {
		if (!available) {
			post(() -> listener.onRewardedVideoAdShowFailed(new IronSourceError()));
			return;
		}
		available = false;
		post(() -> {
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoAdStarted();
		});
		post(() -> {
			listener.onRewardedVideoAdEnded();
			listener.onRewardedVideoAdClosed();
			if (!manualLoad) {
				listener.onRewardedVideoAvailabilityChanged(false);
				load();
			}
		});
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}
}
