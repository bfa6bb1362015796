// Stand-in (no counterpart in the library) for the Play Store's billing service behind
// BillingClient: the catalogue and the user's purchases, one store per application. It starts
// unpaid: no products and no purchases. Only a test's own call adds a product (addProduct) or makes
// the user pay in the next purchase flow (payNextFlow); stopService stops the service, as when the
// store app is killed.
package com.android.billingclient.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class BillingStore {
	private static final Map<Context, BillingStore> sStores = new WeakHashMap<>();

	private final Map<String, ProductDetails> mCatalogue = new LinkedHashMap<>(); // by type and id
	private final Map<Purchase, String> mOwned = new LinkedHashMap<>(); // purchase -> product type
	private final Map<PurchaseHistoryRecord, String> mHistory = new LinkedHashMap<>();
	private final List<BillingClient> mClients = new ArrayList<>();
	private Integer mNextPayment;
	private int mOrders;

	public static BillingStore of(Context context) {
		synchronized (sStores) {
			return sStores.computeIfAbsent(context.getApplicationContext(), c -> new BillingStore());
		}
	}

	public synchronized void addProduct(String productId, String productType, String title, String description,
			long priceMicros, String currencyCode) {
		mCatalogue.put(productType + ":" + productId,
				new ProductDetails(productId, productType, title, description, priceMicros, currencyCode));
	}

	// The user pays in the next purchase flow, which makes a purchase in this Purchase.PurchaseState.
	public synchronized void payNextFlow(int purchaseState) {
		mNextPayment = purchaseState;
	}

	public void stopService() {
		List<BillingClient> clients;
		synchronized (this) {
			clients = new ArrayList<>(mClients);
			mClients.clear();
		}
		for (BillingClient client : clients) client.disconnected();
	}

	synchronized void connect(BillingClient client) {
		mClients.add(client);
	}

	synchronized List<ProductDetails> details(List<QueryProductDetailsParams.Product> products) {
		List<ProductDetails> found = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : products) {
			ProductDetails details = mCatalogue.get(product.mProductType + ":" + product.mProductId);
			if (details != null) found.add(details);
		}
		return found;
	}

	synchronized List<Purchase> purchases(String productType) {
		List<Purchase> found = new ArrayList<>();
		for (Map.Entry<Purchase, String> owned : mOwned.entrySet()) {
			if (owned.getValue().equals(productType)) found.add(owned.getKey());
		}
		return found;
	}

	synchronized List<PurchaseHistoryRecord> history(String productType) {
		List<PurchaseHistoryRecord> found = new ArrayList<>();
		for (Map.Entry<PurchaseHistoryRecord, String> record : mHistory.entrySet()) {
			if (record.getValue().equals(productType)) found.add(record.getKey());
		}
		return found;
	}

	synchronized boolean owns(String productId) {
		for (Purchase purchase : mOwned.keySet()) {
			if (purchase.getProducts().contains(productId)) return true;
		}
		return false;
	}

	// The purchase the user makes in a flow, or null when nobody said the user pays.
	synchronized Purchase pay(ProductDetails product, String packageName, String obfuscatedAccountId) {
		if (mNextPayment == null) return null;
		try {
			JSONObject json = new JSONObject().put("orderId", "GPA." + (++mOrders)).put("packageName", packageName)
					.put("productIds", new JSONArray().put(product.getProductId())).put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", (int) mNextPayment).put("purchaseToken", UUID.randomUUID().toString())
					.put("acknowledged", false).putOpt("obfuscatedAccountId", obfuscatedAccountId);
			Purchase purchase = new Purchase(json.toString(), "");
			mOwned.put(purchase, product.getProductType());
			mHistory.put(new PurchaseHistoryRecord(json.toString(), ""), product.getProductType());
			mNextPayment = null;
			return purchase;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized boolean acknowledge(String purchaseToken) {
		for (Purchase purchase : new ArrayList<>(mOwned.keySet())) {
			if (!purchase.getPurchaseToken().equals(purchaseToken)) continue;
			try {
				String type = mOwned.remove(purchase);
				mOwned.put(new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString(), ""), type);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return true;
		}
		return false;
	}

	synchronized boolean consume(String purchaseToken) {
		for (Purchase purchase : mOwned.keySet()) {
			if (purchase.getPurchaseToken().equals(purchaseToken)) {
				mOwned.remove(purchase);
				return true;
			}
		}
		return false;
	}
}
