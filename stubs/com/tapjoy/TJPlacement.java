// Stand-in for Tapjoy 12.x's placement (the SDK is not served): a request gets content and reports it
// ready; showing it shows and dismisses it, and the content is used up. No reward is granted here.
package com.tapjoy;

public class TJPlacement {
	private final String name;
	private boolean contentReady;
	TJPlacementListener listener;

	TJPlacement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Always succeeds here, unlike Tapjoy, which may call onRequestFailure.
	 */
	public void requestContent() {
		Tapjoy.post(() -> {
			listener.onRequestSuccess(this);
			contentReady = true;
			listener.onContentReady(this);
		});
	}

	public boolean isContentReady() {
		return contentReady;
	}

	public void showContent() {
		contentReady = false;
		Tapjoy.post(() -> {
			listener.onContentShow(this);
			listener.onContentDismiss(this);
		});
	}
}
