// Stand-in for Play Billing (com.android.billingclient, whose service is the Play Store app): see BillingClient.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
	final String mProductType;

	private QueryPurchasesParams(String productType) {
		mProductType = productType;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String mProductType;

		public Builder setProductType(String productType) {
			mProductType = productType;
			return this;
		}

		public QueryPurchasesParams build() {
			// An unset product type builds here; Play Billing throws IllegalArgumentException.
			return new QueryPurchasesParams(mProductType);
		}
	}
}
