// Stand-in for Play Billing (com.android.billingclient, whose service is the Play Store app): a
// product of the store's catalogue. A one-time product has one price; a subscription has one offer
// with one pricing phase at that price.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

/**
 * Wraps the single price in the offer type matching the product type; the other type's getter
 * gives null.
 */
public final class ProductDetails {
	private final String mProductId;
	private final String mProductType;
	private final String mTitle;
	private final String mDescription;
	private final Price mPrice;

	ProductDetails(String productId, String productType, String title, String description, long priceMicros, String currencyCode) {
		mProductId = productId;
		mProductType = productType;
		mTitle = title;
		mDescription = description;
		mPrice = new Price(priceMicros, currencyCode);
	}

	public String getProductId() {
		return mProductId;
	}

	public String getProductType() {
		return mProductType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return BillingClient.ProductType.INAPP.equals(mProductType) ? new OneTimePurchaseOfferDetails(mPrice) : null;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return BillingClient.ProductType.SUBS.equals(mProductType) ? List.of(new SubscriptionOfferDetails(offerToken(), mPrice)) : null;
	}

	/**
	 * Built from the product id; the library's offer tokens come opaque from Play.
	 */
	String offerToken() {
		return mProductId + ":offer";
	}

	static class Price {
		private final long mMicros;
		private final String mCurrencyCode;

		Price(long micros, String currencyCode) {
			mMicros = micros;
			mCurrencyCode = currencyCode;
		}

		Price(Price price) {
			this(price.mMicros, price.mCurrencyCode);
		}

		/**
		 * Formatted here in the default locale; the library returns Play's own price text.
		 */
		public String getFormattedPrice() {
			NumberFormat format = NumberFormat.getCurrencyInstance();
			format.setCurrency(Currency.getInstance(mCurrencyCode));
			return format.format(mMicros / 1e6);
		}

		public long getPriceAmountMicros() {
			return mMicros;
		}

		public String getPriceCurrencyCode() {
			return mCurrencyCode;
		}
	}

	public static final class OneTimePurchaseOfferDetails extends Price {
		OneTimePurchaseOfferDetails(Price price) {
			super(price);
		}
	}

	public static final class PricingPhase extends Price {
		PricingPhase(Price price) {
			super(price);
		}
	}

	public static final class PricingPhases {
		private final List<PricingPhase> mPhases;

		PricingPhases(List<PricingPhase> phases) {
			mPhases = phases;
		}

		public List<PricingPhase> getPricingPhaseList() {
			return mPhases;
		}
	}

	public static final class SubscriptionOfferDetails {
		private final String mOfferToken;
		private final Price mPrice;

		SubscriptionOfferDetails(String offerToken, Price price) {
			mOfferToken = offerToken;
			mPrice = price;
		}

		public String getOfferToken() {
			return mOfferToken;
		}

		public PricingPhases getPricingPhases() {
			return new PricingPhases(List.of(new PricingPhase(mPrice)));
		}
	}
}
