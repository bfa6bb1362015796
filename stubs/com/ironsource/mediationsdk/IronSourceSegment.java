// Stand-in for ironSource 7.x's user segment (the SDK is not served).
package com.ironsource.mediationsdk;

public class IronSourceSegment {
	/**
	 * The age is ignored here, unlike ironSource, whose segment keeps it.
	 */
	public void setAge(int age) {
	}
}
