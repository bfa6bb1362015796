// Stand-in for Play Billing (com.android.billingclient, whose service is the Play Store app): a
// purchase as the store records it, one JSON object; two purchases are equal when their JSON is.
// The stand-in store holds no signing key, so its purchases carry an empty signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
	public @interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String mOriginalJson;
	private final String mSignature;
	final JSONObject mParsed;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mParsed = new JSONObject(jsonPurchaseInfo);
	}

	public List<String> getProducts() {
		return products(mParsed);
	}

	static List<String> products(JSONObject json) {
		List<String> products = new ArrayList<>();
		JSONArray ids = json.optJSONArray("productIds");
		// Only productIds is read here; Play Billing also falls back to a single productId field.
		for (int i = 0; ids != null && i < ids.length(); i++) products.add(ids.optString(i));
		return products;
	}

	public String getPurchaseToken() {
		return mParsed.optString("purchaseToken");
	}

	public String getOrderId() {
		return mParsed.optString("orderId");
	}

	public long getPurchaseTime() {
		return mParsed.optLong("purchaseTime");
	}

	public int getPurchaseState() {
		// The stored state is returned as is here; Play Billing translates the stored value into
		// PURCHASED or PENDING.
		return mParsed.optInt("purchaseState");
	}

	public boolean isAcknowledged() {
		return mParsed.optBoolean("acknowledged");
	}

	public String getPackageName() {
		return mParsed.optString("packageName");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Purchase && mOriginalJson.equals(((Purchase) other).mOriginalJson)
				&& mSignature.equals(((Purchase) other).mSignature);
	}

	@Override
	public int hashCode() {
		return mOriginalJson.hashCode();
	}

	@Override
	public String toString() {
		return "Purchase " + mOriginalJson;
	}
}
