// Stand-in for ironSource 7.x's segment callback (the SDK is not served).
package com.ironsource.mediationsdk.sdk;

public interface SegmentListener {
	void onSegmentReceived(String segment);
}
