// Stand-in for Tapjoy 12.x's reward or purchase request handed to a placement callback (the SDK is
// not served).
package com.tapjoy;

/**
 * No completed or cancelled here, unlike Tapjoy's request.
 */
public interface TJActionRequest {
	String getRequestId();

	String getToken();
}
