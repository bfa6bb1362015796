// Stand-in for Play Billing 6/7 (com.android.billingclient; its service is the Play Store app,
// which these machines lack): the client talks to the BillingStore of its application and, as the
// library does, answers every call later on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BillingClient {
	public @interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface ProductType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	private final Context mContext;
	private final PurchasesUpdatedListener mListener;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private BillingStore mStore; // while connected
	private BillingClientStateListener mStateListener;

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		mContext = context;
		mListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static final class Builder {
		private final Context mContext;
		private PurchasesUpdatedListener mListener;

		private Builder(Context context) {
			mContext = context;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Play Billing's build throws without a listener or enablePendingPurchases; this stub
		 * builds anyway, and enablePendingPurchases does nothing.
		 */
		public BillingClient build() {
			return new BillingClient(mContext, mListener);
		}
	}

	public void startConnection(BillingClientStateListener listener) {
		mMain.post(() -> {
			BillingStore store = BillingStore.of(mContext);
			store.connect(this);
			synchronized (this) {
				mStore = store;
				mStateListener = listener;
			}
			listener.onBillingSetupFinished(result(BillingResponseCode.OK));
		});
	}

	public synchronized boolean isReady() {
		return mStore != null;
	}

	// The store's service stopped.
	void disconnected() {
		BillingClientStateListener listener;
		synchronized (this) {
			mStore = null;
			listener = mStateListener;
		}
		mMain.post(listener::onBillingServiceDisconnected);
	}

	private synchronized BillingStore store() {
		return mStore;
	}

	private static BillingResult result(int responseCode) {
		return BillingResult.newBuilder().setResponseCode(responseCode).build();
	}

	private static BillingResult result(BillingStore store) {
		return result(store == null ? BillingResponseCode.SERVICE_DISCONNECTED : BillingResponseCode.OK);
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		BillingStore store = store();
		mMain.post(() -> listener.onProductDetailsResponse(result(store), store == null ? List.of() : store.details(params.mProducts)));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		BillingStore store = store();
		mMain.post(() -> listener.onQueryPurchasesResponse(result(store), store == null ? List.of() : store.purchases(params.mProductType)));
	}

	public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
		BillingStore store = store();
		mMain.post(() -> listener.onPurchaseHistoryResponse(result(store), store == null ? List.of() : store.history(params.mProductType)));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		BillingStore store = store();
		mMain.post(() -> listener.onAcknowledgePurchaseResponse(store == null ? result(store)
				: result(store.acknowledge(params.mPurchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		BillingStore store = store();
		mMain.post(() -> listener.onConsumeResponse(store == null ? result(store)
				: result(store.consume(params.mPurchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.mPurchaseToken));
	}

	// Opens the store's purchase screen for the first product; its outcome reaches the purchases
	// listener: ITEM_ALREADY_OWNED while the user owns the product, else the user pays (only as
	// BillingStore.payNextFlow said) or backs out (USER_CANCELED).
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		BillingStore store = store();
		if (store == null) return result(store);
		ProductDetails product = params.mProducts.get(0).mProductDetails;
		String packageName = activity.getPackageName();
		mMain.post(() -> {
			if (store.owns(product.getProductId())) {
				mListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
				return;
			}
			Purchase purchase = store.pay(product, packageName, params.mObfuscatedAccountId);
			mListener.onPurchasesUpdated(result(purchase == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK),
					purchase == null ? null : List.of(purchase));
		});
		return result(BillingResponseCode.OK);
	}
}
