// Stand-in for Play Billing (com.android.billingclient, whose service is the Play Store app): see BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
