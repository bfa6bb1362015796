// Stand-in for Play Asset Delivery (Play Core 1.x, not served): where an installed pack's files are.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
	private final String mAssetsPath;

	AssetPackLocation(String assetsPath) {
		mAssetsPath = assetsPath;
	}

	public String assetsPath() {
		return mAssetsPath;
	}
}
