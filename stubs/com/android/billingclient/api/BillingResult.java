// Stand-in for Play Billing (com.android.billingclient, whose service is the Play Store app): the
// response code of a billing call.
package com.android.billingclient.api;

public final class BillingResult {
	private final int mResponseCode;

	private BillingResult(int responseCode) {
		mResponseCode = responseCode;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private int mResponseCode;

		public Builder setResponseCode(int responseCode) {
			mResponseCode = responseCode;
			return this;
		}

		public BillingResult build() {
			return new BillingResult(mResponseCode);
		}
	}
}
