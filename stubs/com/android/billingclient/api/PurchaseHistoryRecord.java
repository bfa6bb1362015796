// Stand-in for Play Billing (com.android.billingclient, whose service is the Play Store app): the
// store's record of a purchase once made (kept after the purchase is consumed), one JSON object.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PurchaseHistoryRecord {
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mParsed;

	public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mParsed = new JSONObject(jsonPurchaseInfo);
	}

	public List<String> getProducts() {
		return Purchase.products(mParsed);
	}

	public String getPurchaseToken() {
		return mParsed.optString("purchaseToken");
	}

	public long getPurchaseTime() {
		return mParsed.optLong("purchaseTime");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseHistoryRecord " + mOriginalJson;
	}
}
