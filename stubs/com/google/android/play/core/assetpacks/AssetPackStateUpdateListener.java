// Stand-in for Play Asset Delivery (Play Core 1.x, not served): see AssetPackManager.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
	void onStateUpdate(AssetPackState state);
}
