// Stand-in for Play Asset Delivery (Play Core 1.x, not served): one AssetPackManager per application.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class AssetPackManagerFactory {
	private static final Map<Context, AssetPackManager> sManagers = new WeakHashMap<>();

	private AssetPackManagerFactory() {
	}

	public static synchronized AssetPackManager getInstance(Context context) {
		return sManagers.computeIfAbsent(context.getApplicationContext(), AssetPackManager::new);
	}
}
