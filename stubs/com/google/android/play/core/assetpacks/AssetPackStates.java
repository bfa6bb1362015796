// Stand-in for Play Asset Delivery (Play Core 1.x, not served): the states of the packs asked for.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
	private final Map<String, AssetPackState> mPackStates;

	AssetPackStates(Map<String, AssetPackState> packStates) {
		mPackStates = packStates;
	}

	public Map<String, AssetPackState> packStates() {
		return mPackStates;
	}
}
