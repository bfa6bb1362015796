// Stand-in for Play Billing (com.android.billingclient, whose service is the Play Store app): see BillingClient.
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
	final String mProductType;

	private QueryPurchaseHistoryParams(String productType) {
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

		public QueryPurchaseHistoryParams build() {
			// An unset product type builds here; Play Billing throws IllegalArgumentException.
			return new QueryPurchaseHistoryParams(mProductType);
		}
	}
}
