// Stand-in for ironSource 7.x's integration check (the SDK is not served): there are no adapters here
// to check.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
	/**
	 * Nothing is logged here, unlike ironSource, which logs its findings.
	 */
	public static void validateIntegration(Activity activity) {
	}
}
