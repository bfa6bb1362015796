// Stand-in for Play Asset Delivery (Play Core 1.x, not served): a failed asset pack request, with
// its error code (as AssetPackState.errorCode gives it).
package com.google.android.play.core.assetpacks;

public class AssetPackException extends RuntimeException {
	AssetPackException(int errorCode) {
		// The code is only in the message here; the library's exception also returns it through
		// getErrorCode.
		super("Asset pack error " + errorCode);
	}
}
