// Stand-in for the Facebook SDK's access token tracker (the Facebook service is not rebuilt here):
// it tracks from its creation until stopTracking, and is told of each change of the current token on
// the main thread after the change, as a broadcast would tell it.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
	private static final List<AccessTokenTracker> tracking = new CopyOnWriteArrayList<>();

	public AccessTokenTracker() {
		startTracking();
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		if (!tracking.contains(this)) tracking.add(this);
	}

	public void stopTracking() {
		tracking.remove(this);
	}

	static void changed(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (AccessTokenTracker tracker : tracking) {
				tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
			}
		});
	}
}
