// Stand-in for Adjust's attribution listener (Adjust 4.x is not served).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
	void onAttributionChanged(AdjustAttribution attribution);
}
