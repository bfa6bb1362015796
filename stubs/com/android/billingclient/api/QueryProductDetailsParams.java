// Stand-in for Play Billing (com.android.billingclient, whose service is the Play Store app): the
// products (id and type) a details query asks for.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
	final List<Product> mProducts;

	private QueryProductDetailsParams(List<Product> products) {
		mProducts = products;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<Product> mProducts;

		public Builder setProductList(List<Product> productList) {
			mProducts = productList;
			return this;
		}

		/**
		 * No list set still builds here; Play Billing throws IllegalArgumentException.
		 */
		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(mProducts);
		}
	}

	public static final class Product {
		final String mProductId;
		final String mProductType;

		private Product(String productId, String productType) {
			mProductId = productId;
			mProductType = productType;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String mProductId;
			private String mProductType;

			public Builder setProductId(String productId) {
				mProductId = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				mProductType = productType;
				return this;
			}

			/**
			 * A null id or type builds here; Play Billing throws.
			 */
			public Product build() {
				return new Product(mProductId, mProductType);
			}
		}
	}
}
