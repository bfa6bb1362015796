// Stand-in for Play Billing (com.android.billingclient, whose service is the Play Store app): what
// a purchase flow sells (a product, with the offer for a subscription) and to which account id.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
	final List<ProductDetailsParams> mProducts;
	final String mObfuscatedAccountId;

	private BillingFlowParams(List<ProductDetailsParams> products, String obfuscatedAccountId) {
		mProducts = products;
		mObfuscatedAccountId = obfuscatedAccountId;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<ProductDetailsParams> mProducts;
		private String mObfuscatedAccountId;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
			mProducts = productDetailsParamsList;
			return this;
		}

		public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
			mObfuscatedAccountId = obfuscatedAccountId;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(mProducts, mObfuscatedAccountId);
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails mProductDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			mProductDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails mProductDetails;

			public Builder setProductDetails(ProductDetails productDetails) {
				mProductDetails = productDetails;
				return this;
			}

			/**
			 * The offer token is dropped here; Play Billing keeps it and requires it for a
			 * subscription.
			 */
			public Builder setOfferToken(String offerToken) {
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(mProductDetails);
			}
		}
	}
}
