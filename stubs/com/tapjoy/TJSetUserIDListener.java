// Stand-in for Tapjoy 12.x's user-ID callback (the SDK is not served).
package com.tapjoy;

public interface TJSetUserIDListener {
	void onSetUserIDSuccess();

	void onSetUserIDFailure(String error);
}
