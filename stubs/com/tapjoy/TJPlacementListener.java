// Stand-in for Tapjoy 12.x's placement callbacks (the SDK is not served).
package com.tapjoy;

public interface TJPlacementListener {
	void onRequestSuccess(TJPlacement placement);

	void onRequestFailure(TJPlacement placement, TJError error);

	void onContentReady(TJPlacement placement);

	void onContentShow(TJPlacement placement);

	void onContentDismiss(TJPlacement placement);

	void onClick(TJPlacement placement);

	void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemName, int quantity);

	void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId);
}
