// Stand-in for Tapjoy 12.x's connect callback (the SDK is not served).
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
