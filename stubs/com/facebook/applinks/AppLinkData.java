// Stand-in for the Facebook SDK's app link data (the Facebook service is not rebuilt here). The
// deferred link of this install is none unless set; a fetch hands it over once, on the main thread.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.Utility;

import java.util.Objects;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private static Uri deferred;
	private final Uri targetUri;

	private AppLinkData(Uri targetUri) {
		this.targetUri = targetUri;
	}

	// The link the service keeps for this install until it is fetched.
	public static synchronized void setDeferredAppLink(Uri targetUri) {
		deferred = targetUri;
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
		Objects.requireNonNull(Utility.getMetadataApplicationId(context), "applicationId");
		Uri link;
		synchronized (AppLinkData.class) {
			link = deferred;
			deferred = null;
		}
		// Posted to the main thread; the SDK calls the handler on its own background executor.
		new Handler(Looper.getMainLooper()).post(
				() -> completionHandler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link)));
	}

	public Uri getTargetUri() {
		return targetUri;
	}
}
