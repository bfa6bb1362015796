/*
 * Connects the Google Play Billing Library to the native side of the game, passing every result on
 * through the static `CDAndroidNativeCalls` delivery methods. `onCreate` must run first: it builds
 * the `BillingClient` with this object as its purchase listener and creates all lists and the map.
 * `initGlue` then opens the connection, and the setup result enables purchases. `requestItemList`
 * loads product details, `iterateItemList` reports prices, and `startTransaction` launches a
 * purchase and stores the caller's transaction id under the SKU. Results come back through
 * `onPurchasesUpdated`, or through `QueryPurchases`, `ProcessQueriedPurchases` and
 * `QueryOnPurchasesUpdated`, all of which share `mCurrentPurchase`, `mTransactionIDSku`,
 * `mOwnedPurchases` and the entitlement list.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the `BillingClient`'s `PurchasesUpdatedListener` in `onCreate`, so results of
 * flows started by `startTransaction` arrive in `onPurchasesUpdated`.
 */
public class CDGooglePurchaseGlue implements PurchasesUpdatedListener {

	private static final String TAG = CDGooglePurchaseGlue.class.getSimpleName();
	/**
	 * While false, every guarded `Log.d` block is skipped; the multi-SKU warnings in both `getSku`
	 * overloads and the exception trace in `alreadyOwnSKU` still log because they are outside the
	 * guard.
	 */
	private static final boolean DEBUG = false;

	/*
	 * Constructors
	 */
	public CDGooglePurchaseGlue() {
		// No state is prepared here; the client, lists and map stay null until `onCreate`, so
		// every other method depends on `onCreate` having run.
		super();
	}

    /*
     * Variables
     */
	private Activity mActivity = null;

    // purchase variables
	private BillingClient mBillingClient = null;
	/**
	 * Product ids added through `addKnownSKU`; `requestItemList` asks for each one both as an
	 * INAPP product and as a SUBS product.
	 */
	private List<String> mKnownSKUs;
    /**
     * Replaced with a fresh list on each `requestItemList` and filled by both detail callbacks;
     * `startTransaction` and `iterateItemList` read it.
     */
    private List<ProductDetails> mProductDetailsList;
	/**
	 * Purchases seen by a successful purchase query, kept without duplicates by `Purchase`
	 * equality; `alreadyOwnSKU` searches it and `removePurchaseFromInventory` shrinks it.
	 */
	private List<Purchase> mOwnedPurchases;
	/**
	 * Maps a SKU to the caller's transaction id from `startTransaction`, so a second transaction
	 * for the same SKU overwrites the first id. Entries go on a successful consume or when a flow
	 * for `mCurrentPurchase` ends without purchases.
	 */
	private HashMap<String, String> mTransactionIDSku;
	/**
	 * SKU of the flow most recently started, or "" when none is pending; set by `startTransaction`
	 * and cleared once a flow ends without purchases.
	 */
	private String mCurrentPurchase;
	/**
	 * Acknowledged purchases collected once each by the update handlers; never cleared here, so
	 * `requestEntitlements` reports the same items again on every call.
	 */
	private List<Purchase> mEntitlementPurchaseList;
    private int mItemListResponseMask;
	/**
	 * Counts product-detail responses for the current `requestItemList`; the item list is reported
	 * when it reaches 2.
	 */
	private int mCallBackCount = 0;
    /**
     * True only after setup finished with OK and false again after a disconnect; `canMakePurchase`
     * also checks `isReady`.
     */
    private boolean bCanMakePurchase = false;
    private boolean bIsInSandbox = false;
    /**
     * Makes the first empty purchase query report an empty string, while every later empty query
     * counts as a cancelled `mCurrentPurchase`.
     */
    private boolean bDidCallQueryPurchase = false;


	/*
     * Methods
     */

    /*
     * Purchases
     */



    public void initGlue() {

        // Without `onCreate` there is no client, so the call does nothing rather than throwing.
        if (mBillingClient == null)
            return;

        if (DEBUG)
            Log.d(TAG, "initGlue(); starting");

        // Both callbacks may come later on another call path; only the flag and the disconnect
        // delivery depend on them.
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {


            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (DEBUG) {
                    Log.d(TAG, "initGlue(); BillingResponseCode = " + billingResult.getResponseCode());
                }
                // Any other setup code leaves the flag at its previous value and sends nothing to
                // the native side.
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    bCanMakePurchase = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                bCanMakePurchase = false;
                if (DEBUG) {
                    Log.d(TAG, "initGlue(); onServiceDisconnected(); services disconnected");
                }
                // Tells the native side the billing SDK is gone; the flag is cleared first so
                // `canMakePurchase` already returns false.
                CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_PURCHASE_SDK_AVAILABLE, false);
            }
        };
        // Asynchronous: `canMakePurchase` stays false until `onBillingSetupFinished` reports OK.
        mBillingClient.startConnection(billingClientStateListener);
    }


    /**
     * One purchase query per product type, INAPP and SUBS, so a round is complete after two
     * callbacks.
     */
    private final int NUM_SKU_TYPE = 2;
    /**
     * These query fields are read and written only while holding the `mBillingClient` monitor,
     * because the two callbacks can arrive in either order.
     */
    private int mNumDoingQuery = 0;
    private Boolean mbDoingQuery = false;
    private List<Purchase> mQueriedPurchases = null;
    private Boolean mbQueryError = false;

    /**
     * Starts one round of owned-purchase queries and returns false if a round is still running,
     * true once both asynchronous queries are issued. The results are processed only when both
     * callbacks succeed.
     */
    public boolean QueryPurchases() {

        // Locking on the client needs `onCreate` to have run; synchronizing on a null reference
        // throws `NullPointerException`.
        synchronized (mBillingClient) {

            if (mbDoingQuery)
                return false;

            // The counter and a fresh result list are set before either query starts, so a fast
            // first callback cannot bring the count to zero early.
            mNumDoingQuery = NUM_SKU_TYPE;
            mQueriedPurchases = new ArrayList<Purchase>();
            mbQueryError = false;
            mbDoingQuery = true;
        }

        // One listener serves both queries; it merges their lists and detects the last callback
        // through the shared counter.
        PurchasesResponseListener queryPurchasesListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                boolean bAllResultsIn = false;
                boolean bResultsNoError = false;

                synchronized (mBillingClient) {
                    // A failed response marks the whole round as failed, and its list is not
                    // added.
                    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                        if (DEBUG) {
                            Log.d(TAG, "QueryPurchasesListener::OnQueryPurchasesResponse Error getting purchase");
                        }
                        mbQueryError = true;
                    } else {
                        mQueriedPurchases.addAll(list);
                    }

                    // Example: INAPP answers OK with one purchase (count 2→1, round not complete),
                    // then SUBS answers with an error (count 0, error set). Nothing is processed,
                    // but `mbDoingQuery` is still cleared.
                    mNumDoingQuery--;
                    bAllResultsIn = (mNumDoingQuery == 0);
                    bResultsNoError = !mbQueryError && bAllResultsIn;
                }

                // Processing runs outside the lock on the merged list of both product types.
                if (bResultsNoError) {
                    ProcessQueriedPurchases(mQueriedPurchases);
                }

                // The in-progress flag is cleared only after processing, so a new `QueryPurchases`
                // cannot replace `mQueriedPurchases` while it is still being read.
                if (bAllResultsIn){
                    synchronized (mBillingClient) {
                        mbDoingQuery = false;
                    }
                }
            }
        };

        mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(ProductType.INAPP)
                                .build(),
                queryPurchasesListener
        );

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(ProductType.SUBS)
                        .build(),
                queryPurchasesListener
        );

        return true;
    }

    /**
     * Handles a complete, error-free query round: an empty result is either the first startup
     * report or a cancelled pending flow; otherwise the purchases are stored and then reported
     * through `QueryOnPurchasesUpdated`.
     */
    private void ProcessQueriedPurchases( List<Purchase> purchases ) {

        if (DEBUG) {
            Log.d(TAG, "QueryOnPurchasesUpdated::OnQueryPurchasesResponse: Success");
        }

        // Update the UI and purchases inventory with new list of purchases
        // These are active subscriptions
        if (purchases.size() == 0) {
            // Only the very first empty result sends string code 4 with an empty value; later
            // empty results go to the cancellation path.
            if (bDidCallQueryPurchase == false) {
                CDAndroidNativeCalls.deliverString(4, "");
                bDidCallQueryPurchase = true;
            } else {
                // With a flow pending but nothing owned, the flow is reported as `USER_CANCELED`
                // with its stored transaction id (or ""). The map entry and `mCurrentPurchase` are
                // then cleared so it is reported only once.
                if (mCurrentPurchase.length() > 0) {
                    String transactionID = "";
                    if (mTransactionIDSku.containsKey(mCurrentPurchase)) {
                        transactionID = mTransactionIDSku.get(mCurrentPurchase);
                        mTransactionIDSku.remove(mCurrentPurchase);
                    }
                    CDAndroidNativeCalls.deliverPurchaseResponse(BillingResponseCode.USER_CANCELED, transactionID, mCurrentPurchase, "");
                    mCurrentPurchase = "";
                }
            }

        }else {
            // `contains` uses `Purchase` equality, so purchases returned again by later rounds are
            // not added twice.
            for (Purchase purchase : purchases) {
                if (mOwnedPurchases.contains(purchase) == false) {
                    mOwnedPurchases.add(purchase);
                }
            }

            // Have to deal with not acknowledged versions of these
            // so we run them through onPurchasesUpdated
            QueryOnPurchasesUpdated(purchases);
        }
    }

    /**
     * Receives every result of a launched billing flow. With a purchase list, each purchase is
     * reported according to the response code and its state. With a null list, the outcome is
     * reported against `mCurrentPurchase` instead.
     */
    @Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult,
			@Nullable
            List<Purchase> purchases) {

        if (DEBUG) {
            Log.d(TAG, "onPurchasesUpdated(); response code = " + billingResult.getResponseCode());
        }

        if (purchases != null) {

            for (Purchase purchase: purchases) {

                // get the transaction id
                String transactionID = "";
                // The transaction id is looked up by the purchase's first product id and stays ""
                // for SKUs not started through `startTransaction`; the entry is left in place here
                // and removed after a successful consume.
                if (mTransactionIDSku.containsKey(getSku(purchase)))
                    transactionID = mTransactionIDSku.get(getSku(purchase));

                // OK results take one of three paths: unacknowledged purchased items are reported
                // with JSON, pending or unspecified ones with code 9, and acknowledged ones only
                // go into the entitlement list.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // Handle an item that has been successfully purchased.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {

                        if (DEBUG) {
                            Log.d(TAG, "onPurchasesUpdated: purchase state: type = " + purchase.getPackageName() + "; code = " + purchase.getPurchaseState());
                            Log.d(TAG, "onPurchasesUpdated: purchase state: sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
                        }

                        // The JSON carries the token, SKU, order id, transaction id, purchase
                        // time, state and the app's package name; if building it throws, the
                        // response is still sent with "".
                        JSONObject purchaseObject = new JSONObject();
                        String sJSON = "";
                        try {
                            purchaseObject.put("purchaseToken", purchase.getPurchaseToken());
                            purchaseObject.put("sku", getSku(purchase));
                            purchaseObject.put("orderID", purchase.getOrderId());
                            purchaseObject.put("transactionID", transactionID);
                            purchaseObject.put("time", purchase.getPurchaseTime());
                            purchaseObject.put("state", purchase.getPurchaseState());
                            purchaseObject.put("packageName", mActivity.getApplicationContext().getPackageName());
                            sJSON = purchaseObject.toString();

                        } catch (JSONException e) {
                            if (DEBUG) {
                                Log.d(TAG, "onPurchasesUpdated(); error in creating JSON object");
                            }
                            e.printStackTrace();
                        }
                        if (DEBUG) {
                            Log.d(TAG, sJSON);
                        }
                        // The `Purchase` object is handed over as object code 34 before the
                        // response, so the native side holds it when the response arrives.
                        CDAndroidNativeCalls.deliverObject(34, purchase);

                        CDAndroidNativeCalls.deliverPurchaseResponse(billingResult.getResponseCode(), transactionID, getSku(purchase), sJSON);
                    }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ||
                            purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {

                        if (DEBUG) {
                            Log.d(TAG, "onPurchasesUpdated: purchase state: type = " + purchase.getPackageName() + "; code = " + purchase.getPurchaseState());
                            Log.d(TAG, "onPurchasesUpdated: purchase state: sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
                        }

                        // Pending and unspecified states are reported as code 9 with no JSON, and
                        // are not added to any list.
                        CDAndroidNativeCalls.deliverPurchaseResponse(9, transactionID, getSku(purchase), "");
                    }else if (purchase.isAcknowledged()) {
                        // This is something we just want to add for the user (like a subscription)
                        // We should add it to our inventory of purchases
                        if (DEBUG) {
                            Log.d(TAG, "onPurchasesUpdated: purchase state: type = " + purchase.getPackageName() + "; code = " + purchase.getPurchaseState());
                            Log.d(TAG, "onPurchasesUpdated: purchase state: sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
                        }

                        // Already acknowledged purchases produce no purchase response. They are
                        // only collected (once) for requestEntitlements.
                        if (!mEntitlementPurchaseList.contains(purchase))
                            mEntitlementPurchaseList.add(purchase);
                    }
                }else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {

                    // Handle an item that is already owned
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {

                        if (DEBUG) {
                            Log.d(TAG, "onPurchasesUpdated: purchase state: type = " + purchase.getPackageName() + "; code = " + purchase.getPurchaseState());
                            Log.d(TAG, "onPurchasesUpdated: purchase state: sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
                        }

                        JSONObject purchaseObject = new JSONObject();
                        String sJSON = "";
                        try {
                            purchaseObject.put("purchaseToken", purchase.getPurchaseToken());
                            purchaseObject.put("sku", getSku(purchase));
                            purchaseObject.put("orderID", purchase.getOrderId());
                            purchaseObject.put("transactionID", transactionID);
                            purchaseObject.put("time", purchase.getPurchaseTime());
                            purchaseObject.put("state", purchase.getPurchaseState());
                            purchaseObject.put("packageName", mActivity.getApplicationContext().getPackageName());
                            sJSON = purchaseObject.toString();

                        } catch (JSONException e) {
                            if (DEBUG) {
                                Log.d(TAG, "onPurchasesUpdated(); error in creating JSON object");
                            }
                            e.printStackTrace();
                        }
                        if (DEBUG) {
                            Log.d(TAG, sJSON);
                        }
                        CDAndroidNativeCalls.deliverObject(34, purchase);

                        // The response code is forced to OK here, unlike the OK branch, which
                        // forwards the billing result's own code.
                        CDAndroidNativeCalls.deliverPurchaseResponse(BillingResponseCode.OK, transactionID, getSku(purchase), sJSON);
                    }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING  ||
                            purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {

                        if (DEBUG) {
                            Log.d(TAG, "onPurchasesUpdated: purchase state: type = " + purchase.getPackageName() + "; code = " + purchase.getPurchaseState());
                            Log.d(TAG, "onPurchasesUpdated: purchase state: sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
                        }

                        CDAndroidNativeCalls.deliverPurchaseResponse(9, transactionID, getSku(purchase), "");
                    }

                }else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {

                    // Handle a user who has cancelled the purchase
                    if (DEBUG) {
                        Log.d(TAG, "onPurchasesUpdated: purchase state: type = " + purchase.getPackageName() + "; code = " + purchase.getPurchaseState());
                        Log.d(TAG, "onPurchasesUpdated: purchase state: sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
                    }

                    // A cancel that still carries purchases is reported once for each purchase,
                    // using that purchase's SKU.
                    CDAndroidNativeCalls.deliverPurchaseResponse(BillingResponseCode.USER_CANCELED, transactionID, getSku(purchase), "");
                }else {
                    if (DEBUG) {
                        Log.d(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
                    }
                    // Any other code is passed through unchanged with empty JSON, once per
                    // purchase.
                    CDAndroidNativeCalls.deliverPurchaseResponse(billingResult.getResponseCode(), transactionID, getSku(purchase), "");
                }

            }
        } else {
            // Without a purchase list, the only reference to the flow is `mCurrentPurchase`. Its
            // transaction id is taken and the map entry removed, so the stored id is reported at
            // most once.
            String transactionID = "";
            if (mCurrentPurchase.length() > 0 && mTransactionIDSku.containsKey(mCurrentPurchase)) {
                transactionID = mTransactionIDSku.get(mCurrentPurchase);
                mTransactionIDSku.remove(mCurrentPurchase);
            }

            // For `ITEM_ALREADY_OWNED` nothing is reported here; `getPurchaseHistory` finds the
            // matching record later, reports it and consumes it.
            if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                if (DEBUG) {
                    Log.d(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                }
                CDAndroidNativeCalls.deliverPurchaseResponse(BillingResponseCode.USER_CANCELED, transactionID, mCurrentPurchase, "");
            } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                // We will do an internalConsumePurchase here
                getPurchaseHistory();

            } else {
                if (DEBUG) {
                    Log.d(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
                }
                CDAndroidNativeCalls.deliverPurchaseResponse(billingResult.getResponseCode(), transactionID, mCurrentPurchase, "");
            }
            // Cleared after every list-less outcome, which is why `getPurchaseHistory` captures
            // the SKU itself before this line runs.
            mCurrentPurchase = "";
        }
    }

    /**
     * Reports purchases found by a purchase query, the same way flow results are reported, so
     * owned but unacknowledged items can still be completed by the native side. Unlike
     * `onPurchasesUpdated`, it also reports acknowledged purchases whose SKU contains ".gpp.".
     */
    public void QueryOnPurchasesUpdated(List<Purchase> purchases) {

        for (Purchase purchase : purchases) {

            if (DEBUG) {
                Log.d(TAG, "QueryOnPurchasesUpdated; state + " + purchase.getPurchaseState() + "; ack = " + purchase.isAcknowledged());
            }

            // get the transaction id
            String transactionID = "";
            // An acknowledged purchase counts as a subscription unless its first product id
            // contains ".gpp." after the first character. Example: "x.gpp.y" gives an index of 1,
            // so the purchase is reported below; an id starting with ".gpp." gives 0 and stays a
            // subscription.
            boolean bIsSubscription = purchase.isAcknowledged();
            boolean bCheckedSubscription = (getSku(purchase).indexOf(".gpp.") > 0);
            if (bIsSubscription) {
                if (bCheckedSubscription)
                    bIsSubscription = false;
            }

            // Every purchased item not treated as a subscription is reported with response code 0
            // and full JSON, even if it was already acknowledged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !(bIsSubscription)) {
                if (mTransactionIDSku.containsKey(getSku(purchase)))
                    transactionID = mTransactionIDSku.get(getSku(purchase));

                // Handle an item that has been successfully purchased.

                if (DEBUG) {
                    Log.d(TAG, "QueryOnPurchasesUpdated: purchase state: type = " + purchase.getPackageName() + "; code = " + purchase.getPurchaseState());
                    Log.d(TAG, "QueryOnPurchasesUpdated: purchase state: sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
                }

                JSONObject purchaseObject = new JSONObject();
                String sJSON = "";
                try {
                    purchaseObject.put("purchaseToken", purchase.getPurchaseToken());
                    purchaseObject.put("sku", getSku(purchase));
                    purchaseObject.put("orderID", purchase.getOrderId());
                    purchaseObject.put("transactionID", transactionID);
                    purchaseObject.put("time", purchase.getPurchaseTime());
                    purchaseObject.put("state", purchase.getPurchaseState());
                    purchaseObject.put("packageName", mActivity.getApplicationContext().getPackageName());


                    sJSON = purchaseObject.toString();

                } catch (JSONException e) {
                    if (DEBUG) {
                        Log.d(TAG, "QueryOnPurchasesUpdated; error in creating JSON object");
                    }
                    e.printStackTrace();
                }
                if (DEBUG) {
                    Log.d(TAG, sJSON);
                }

                // Object code 34 precedes the response here too, matching the order used by the
                // flow handlers.
                CDAndroidNativeCalls.deliverObject(34, purchase);

                CDAndroidNativeCalls.deliverPurchaseResponse(0, transactionID, getSku(purchase), sJSON);
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ||
                    purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                if (mTransactionIDSku.containsKey(getSku(purchase)))
                    transactionID = mTransactionIDSku.get(getSku(purchase));

                if (DEBUG) {
                    Log.d(TAG, "QueryOnPurchasesUpdated: purchase state: type = " + purchase.getPackageName() + "; code = " + purchase.getPurchaseState());
                    Log.d(TAG, "QueryOnPurchasesUpdated: purchase state: sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
                }

                // Pending or unspecified purchases found by the query get code 9 and no JSON, as
                // in the flow handler.
                CDAndroidNativeCalls.deliverPurchaseResponse(9, transactionID, getSku(purchase), "");
            }else {

                // The transaction id is never looked up in this branch, so the log shows "".
                if (DEBUG) {
                    Log.d(TAG, "QueryOnPurchasesUpdated: purchase state: type = " + purchase.getPackageName() + "; code = " + purchase.getPurchaseState());
                    Log.d(TAG, "QueryOnPurchasesUpdated: purchase state: sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
                }

                // Only acknowledged purchases that fall through, such as acknowledged
                // subscriptions, reach the entitlement list, each once.
                if (purchase.isAcknowledged() && !mEntitlementPurchaseList.contains(purchase))
                    mEntitlementPurchaseList.add(purchase);
            }
        }

    }

    /**
     * Returns the first product id of the purchase, or "" when it has none; the order of several
     * ids comes from the library list and is not checked.
     */
    private String getSku(Purchase purchase) {

        if (DEBUG) {
            Log.d(TAG, "getSku(Purchase): getting SKU from purchase");
            Log.d(TAG, "  JSON = " + purchase.getOriginalJson());
            Log.d(TAG, "  SIGNATURE = " + purchase.getSignature());
        }

        ArrayList<String> sArray = new ArrayList<String>();
        // Let's deal with a situation where we have more than one Skus
        sArray.addAll(purchase.getProducts());

        // We have sku's - but let's see if there is more than one
        if (sArray.size() > 1) {
            // Multi-product purchases are logged even when `DEBUG` is false, but only the first id
            // is used everywhere.
            Log.d(TAG, "WARNING: getSku(Purchase); numskus = " + sArray.size());
            for (int i = 0; i < sArray.size(); i++) {
                Log.d(TAG, "   Sku [" + i + "]; " + sArray.get(i));
            }
        }

        if (sArray.size() > 0) {
            return sArray.get(0);
        }

        return "";
    }

    /**
     * Same first-id rule as the `Purchase` overload, applied to history records from
     * `getPurchaseHistory`.
     */
    private String getSku(PurchaseHistoryRecord purchase) {
        if (DEBUG) {
            Log.d(TAG, "getSku(PurchaseHistoryRecord): getting SKU from purchaseHistoryRecord");
            Log.d(TAG, "  JSON = " + purchase.getOriginalJson());
            Log.d(TAG, "  SIGNATURE = " + purchase.getSignature());
        }

        ArrayList<String> sArray = new ArrayList<String>();
        // Let's deal with a situation where we have more than one Skus
        sArray.addAll(purchase.getProducts());

        // We have sku's - but let's see if there is more than one
        if (sArray.size() > 1) {
            Log.d(TAG, "WARNING: getSku(PurchaseHistory); numskus = " + sArray.size());
            for (int i = 0; i < sArray.size(); i++) {
                Log.d(TAG, "   Sku [" + i + "]; " + sArray.get(i));
            }
        }

        if (sArray.size() > 0) {
            return sArray.get(0);
        }

        return "";
    }

	/**
	 * Returns the first owned purchase whose first product id matches `sku` ignoring case, or
	 * null. A null `sku` makes `compareToIgnoreCase` throw; the exception is caught and logged, so
	 * null is returned.
	 */
	public Purchase alreadyOwnSKU(String sku) {
		try {
            if (mOwnedPurchases != null) {
                for (Purchase purchase : mOwnedPurchases) {
                    if (getSku(purchase).compareToIgnoreCase(sku) == 0)
                        return purchase;
                }
            }
		} catch (Exception e) {
			if (DEBUG) {
				Log.d(TAG, "alreadyOwnSKU: exception");
			}
			Log.d(TAG, Log.getStackTraceString(e));
		}

		return null;
	}

	/**
	 * Removes by `Purchase` equality and reports whether the purchase was in the owned list; it
	 * does not consume or acknowledge anything with the billing service.
	 */
	public boolean removePurchaseFromInventory(Purchase purchase) {
		if (mOwnedPurchases.contains(purchase)) {
			mOwnedPurchases.remove(purchase);
			return true;
		}
		return false;
	}

    /**
     * The counter reset and the new empty list happen before the readiness check. When the client
     * is not ready, the list stays empty and no item-list response is delivered.
     */
    public void requestItemList() {

        mItemListResponseMask = 0;
        mCallBackCount = 0;

        mProductDetailsList = new ArrayList<ProductDetails>();

        if ((mBillingClient==null) || !mBillingClient.isReady()) {
            return;
        }

        QueryProductDetailsParams.Builder paramsBuilderINAPP = QueryProductDetailsParams.newBuilder();
        List<QueryProductDetailsParams.Product> productListINAPP = new ArrayList<>();
        QueryProductDetailsParams.Builder paramsBuilderSUBS = QueryProductDetailsParams.newBuilder();
        List<QueryProductDetailsParams.Product> productListSUBS = new ArrayList<>();

        // Each known SKU is put into both requests, since its type is not known here; the results
        // decide which type applies.
        for (String sku : mKnownSKUs) {

            productListINAPP.add(QueryProductDetailsParams.Product.newBuilder()
                                  .setProductId(sku)
                                  .setProductType(ProductType.INAPP)
                                  .build());


        }

        for (String sku : mKnownSKUs) {

            productListSUBS.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(ProductType.SUBS)
                    .build());


        }

        // The builders get immutable copies of the product lists.
        paramsBuilderINAPP.setProductList(ImmutableList.copyOf(productListINAPP));
        QueryProductDetailsParams queryProductDetailsParamsINAPP = paramsBuilderINAPP.build();
        paramsBuilderSUBS.setProductList(ImmutableList.copyOf(productListSUBS));
        QueryProductDetailsParams queryProductDetailsParamsSUBS = paramsBuilderSUBS.build();

        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetails) {
                // A failed or null response adds nothing but still counts as one of the two
                // callbacks, so the item list is still reported.
                boolean responseOK = (billingResult.getResponseCode() == BillingResponseCode.OK &&
                        !(productDetails == null));

                if (responseOK) {
                    synchronized (mProductDetailsList) {
                        mProductDetailsList.addAll(productDetails);
                    }
                }

                boolean all_called = false;

                synchronized (mProductDetailsList) {
                    // Example: SUBS returns one detail (count 1), then INAPP fails (count 2). Both
                    // calls are in, and true is delivered because the list holds one entry.
                    mCallBackCount++;
                    int callBackCheck = 2;
                    all_called = (mCallBackCount == callBackCheck);
                }
                // Delivered outside the lock; the flag is true only if at least one product's
                // details arrived across both queries.
                if (all_called)
                    CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_PURCHASE_ITEM_LIST_RESPONSE, mProductDetailsList.size() > 0);

            }
        };

        // The SUBS and INAPP queries may complete in either order; the counter does not depend on
        // it.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParamsSUBS, productDetailsResponseListener);
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParamsINAPP, productDetailsResponseListener);

    }

   /**
    * Only SUBS products with at least one subscription offer count; a SUBS product with no offers
    * is treated like a one-time product.
    */
   private Boolean isSubscription(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(ProductType.SUBS) && productDetails.getSubscriptionOfferDetails() != null && productDetails.getSubscriptionOfferDetails().size() > 0)
            return true;
        else
           return false;
    }


    /**
     * Reports each loaded product with its price, then reports that the list is complete.
     * Subscriptions are priced from the first pricing phase of their first offer; other products
     * from their one-time offer. Products with neither are skipped.
     */
    public void iterateItemList() {

		for (ProductDetails productDetails : mProductDetailsList) {

			String sku = productDetails.getProductId();

            String amount = "";
            long micros = 0;
            String currency = "";

            if ((isSubscription(productDetails))) {

                List<ProductDetails.PricingPhase> pricingPhaseList =
                        productDetails.getSubscriptionOfferDetails().get(0)
                                .getPricingPhases()
                                .getPricingPhaseList();
                // An empty phase list still reports the product, with "" as the price text, 0
                // micros and "" as the currency.
                if (pricingPhaseList.size() > 0) {
                    amount = pricingPhaseList.get(0).getFormattedPrice();
                    micros = pricingPhaseList.get(0).getPriceAmountMicros();
                    currency = pricingPhaseList.get(0).getPriceCurrencyCode();
                }

            } else {
                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                    amount = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    micros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                } else {
                    continue;
                }
            }


            // Every product that is not a subscription is labelled "CONSUMABLE".
            String type = (isSubscription(productDetails)) ? "SUBSCRIPTION": "CONSUMABLE";

            // Micros are sent as a decimal string; a price of 1.99 is stored by the library as
            // 1990000 micros and sent as "1990000".
            CDAndroidNativeCalls.deliverPurchaseItemDescription(productDetails.getDescription(), type, amount, sku, "", productDetails.getTitle(), java.lang.Long.toString(micros), currency );
		}

		// Sent after the loop even when no product was reported.
		CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_PURCHASE_ITEM_LIST_DELIVERED, true);
	}

	/**
	 * Acknowledges the purchase token asynchronously; it returns silently without a ready client
	 * or purchase, and its result is not passed to the native side.
	 */
	public void acknowledgePurchase(Purchase purchase, boolean fPrePurchaseConsumption, int transactionID) {

		if ((mBillingClient==null) || !mBillingClient.isReady()) {
			return;
		}

		if (purchase == null)
			return;

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {

            }

        };

		// Do it
        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build(),
                listener);
	}

	/**
	 * Consumes the purchase asynchronously and reports the result to the native side along with
	 * the purchase, the flag and the id. It does nothing without a ready client or a purchase.
	 */
	public void consumePurchase(Purchase purchase, boolean fPrePurchaseConsumption, int transactionID) {
		if ((mBillingClient==null) || !mBillingClient.isReady() || purchase == null) {
			return;
		}

		if (DEBUG) {
			Log.d(TAG, "ConsumePurchase(); sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
		}

		// The billing client uses ID with string representation (so Java doesn't get too cranky)
		String strTransactionID = Integer.toString(transactionID);

		// The anonymous listener can capture only final or effectively final locals, hence these
		// copies.
		final Purchase fPurchase = purchase;
		final int fTransactionID = transactionID;

		// create new listener
		ConsumeResponseListener listener = new ConsumeResponseListener() {

			@Override
			public void onConsumeResponse(BillingResult billingResult, String item) {

				if (DEBUG) {
					Log.d(TAG, "onConsumeResponse(); response code = " + billingResult.getResponseCode());
				}

				// The response is delivered for every result code, while the SKU's transaction
				// entry is dropped only when consumption succeeded.
				CDAndroidNativeCalls.deliverConsumptionResponse(billingResult.getResponseCode(), strTransactionID, getSku(fPurchase), fPurchase, fPrePurchaseConsumption, fTransactionID);
				if (billingResult.getResponseCode() == BillingResponseCode.OK) {
					// remove the purchase from the outstanding transactions
					if (mTransactionIDSku.containsKey(getSku(fPurchase)))
						mTransactionIDSku.remove(getSku(fPurchase));
				}
			}

		};

		// Do it
        mBillingClient.consumeAsync(ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                listener);

		if (DEBUG) {
			Log.d(TAG, "ConsumePurchase(); sku = " + getSku(purchase) + " TRANSACTION_ID = " + transactionID);
		}
	}

    /**
     * Consumes a token found in purchase history, without any transaction bookkeeping; the empty
     * listener means its result is never reported.
     */
    public void internalConsumePurchase(String purchaseToken) {
        if ((mBillingClient==null) || !mBillingClient.isReady()) {
            return;
        }

        // create new listener
        ConsumeResponseListener listener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String item) {

            }

        };

        // Do it
        mBillingClient.consumeAsync(ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build(),
                listener);
    }

    /**
     * Both history queries share this listener. Each record whose first product id equals
     * mCurrentPurchase, as it was at this call, exactly (case-sensitive) is reported as
     * ITEM_ALREADY_OWNED with an empty transaction id, then consumed.
     */
    public void getPurchaseHistory() {
        //purchase history is used to get the purchases that are cached
        // The SKU is taken now: the caller clears mCurrentPurchase before the history arrives.
        final String currentPurchase = mCurrentPurchase;

        // Serves both history queries, so a SKU found in both INAPP and SUBS history is reported
        // and consumed once for each matching record.
        PurchaseHistoryResponseListener responseListener =  new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                // A failed query or a null list is dropped silently, so the native side gets no
                // reply for that product type.
                if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        if (DEBUG) {
                            Log.d(TAG,"***PURCHASE YO");
                            Log.d(TAG,purchaseHistoryRecord.toString());
                        }

                        if (currentPurchase.equals(getSku(purchaseHistoryRecord))) {
                            String sJSON = "";
                            JSONObject purchaseObject = new JSONObject();

                            try {
                                purchaseObject.put("purchaseToken", purchaseHistoryRecord.getPurchaseToken());
                                purchaseObject.put("sku", getSku(purchaseHistoryRecord));
                                purchaseObject.put("time", purchaseHistoryRecord.getPurchaseTime());
                                purchaseObject.put("packageName", mActivity.getApplicationContext().getPackageName());
                                sJSON = purchaseObject.toString();

                            } catch (JSONException e) {
                                if (DEBUG) {
                                    Log.d(TAG, "getPurchaseHistory(); error in creating JSON object");
                                }
                                e.printStackTrace();
                            }
                            if (DEBUG) {
                                Log.d(TAG, sJSON);

                            }
                            // The history record itself is handed over as object code 34, just as
                            // live purchases are.
                            CDAndroidNativeCalls.deliverObject(34, purchaseHistoryRecord);

                            CDAndroidNativeCalls.deliverPurchaseResponse(BillingResponseCode.ITEM_ALREADY_OWNED, "", getSku(purchaseHistoryRecord), sJSON);
                            // Consumption is requested right after the report, and its result is
                            // ignored by `internalConsumePurchase`.
                            internalConsumePurchase(purchaseHistoryRecord.getPurchaseToken());
                        }
                    }
                }
            }
        };

        // Both queries start at once and run in parallel.
        mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), responseListener);
        mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build(), responseListener);
    }

	/**
	 * Launches the purchase dialog for a loaded product and returns the caller's transaction id,
	 * or "" when the SKU is not among the loaded details. `mCurrentPurchase` is set before the
	 * lookup, so it stays set even when "" is returned.
	 */
	public String startTransaction(String sku, String transaction_id, String user_token) {

		mCurrentPurchase = sku;

		if (DEBUG) {
			Log.d(TAG, "Procurar o SKU no mProductDetailsList = " + sku);
		}

		// Procurar o SKU nas Skudetails
        ProductDetails productDetails = null;
		for (ProductDetails inventory_sku : mProductDetailsList) {
			// The match ignores case; the first matching entry wins.
			if (inventory_sku.getProductId().compareToIgnoreCase(sku) == 0) {
				productDetails = inventory_sku;
				break;
			}
		}

		if (productDetails == null) {
			if (DEBUG) {
				Log.d(TAG, "Achar o SKU nas Skudetails não deu certo");
			}
			return "";
		}

		// Overwritten by the launch result; a failed lookup returns before it is used.
		int responseCode = BillingResponseCode.OK;

        List listOfProducts = new ArrayList<>();
		boolean isSubscription = isSubscription(productDetails);
		String offerToken = "";
		if (isSubscription) {
			// A subscription is bought through the token of its first offer; one-time products
			// need no token.
			offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            listOfProducts.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build());
		} else {
		    listOfProducts.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build());
        }

        // The user token is only passed on when it is not empty
        String accountID = null;
        if (user_token != null && !user_token.isEmpty())
            accountID = user_token;

        //Starts a new billing flow params
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOfProducts)
                .setObfuscatedAccountId(accountID)
                .build();

		//Launch the billing dialog
		responseCode = mBillingClient.launchBillingFlow(mActivity, flowParams).getResponseCode();

		if (DEBUG) {
			Log.d(TAG, "launchBillingFlow returned: " + responseCode);
		}

		// A failed launch is only logged; the transaction is still recorded and its id returned,
		// so failures reach the native side through `onPurchasesUpdated`, if at all.
		if (responseCode != BillingResponseCode.OK) {
			if (DEBUG) {
				Log.d(TAG, "error during billing, responseCode = " + responseCode);
			}
		}

        if (DEBUG) {
            Log.d(TAG, "startTransaction; done");
        }

		// Recorded after the launch and keyed only by SKU, so any earlier id for the same SKU is
		// replaced.
		mTransactionIDSku.put(sku, transaction_id);
		return transaction_id;
	}

	/**
	 * Needs `onCreate` to have created the list; a SKU takes effect at the next `requestItemList`.
	 */
	public void addKnownSKU(String sku) {
		mKnownSKUs.add(sku);
	}

    /**
     * Needs both a successful setup and a client that still reports ready; a disconnect or a
     * missing client returns false.
     */
    public boolean canMakePurchase() {

        if (!bCanMakePurchase)
            return false;

        if ((mBillingClient==null) || !mBillingClient.isReady()) {
            return false;
        }

        return true;
    }

    /**
     * Returns the flag as it stands; nothing in this class changes it after its initial false.
     */
    public boolean isInSandbox() {
        return bIsInSandbox;
    }

    /**
     * For each collected purchase, sends object code 72 and then string code 13 with its SKU.
     * Afterwards it sends boolean code 14, even when the list is empty.
     */
    public void requestEntitlements() {

        for (Purchase purchase: mEntitlementPurchaseList) {
            CDAndroidNativeCalls.deliverObject(72, purchase);
            CDAndroidNativeCalls.deliverString(13, getSku(purchase));
        }
        CDAndroidNativeCalls.deliverBoolean(14, true);
    }


	/*
	 * Life Cycle Methods
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		// Only logs; purchase results do not arrive through activity results here.
		if (DEBUG) {
			Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode
					+ "," + data);
		}
	}

	/**
	 * Must run before any other method; calling it again replaces the client and discards all
	 * lists, the map and the pending SKU.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {

		// The activity is stored before the null check, so a null argument leaves `mActivity` null
		// when the exception is thrown.
		mActivity = activity;

        if (activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // Pending purchases are enabled so PENDING states can reach the update handlers; `this`
        // receives the flow results.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        // Every collection is created here; until then, calls that use them throw
        // `NullPointerException`.
        mKnownSKUs = new ArrayList<String>();
        mProductDetailsList = new ArrayList<ProductDetails>();
		mOwnedPurchases = new ArrayList<Purchase>();
		mTransactionIDSku = new HashMap<String, String>();
		mEntitlementPurchaseList = new ArrayList<Purchase>();
		mCurrentPurchase = "";
        mItemListResponseMask = 0;
        mNumDoingQuery = 0;
        mbDoingQuery = mbQueryError = false;
    }

	/**
	 * Only logs; the billing client is left as it is.
	 */
	public void onDestroy() {
		if (DEBUG) {
			Log.d(TAG, "onDestroy(); disposing game helper");
		}
	}

	/**
	 * Nothing is refreshed on resume; callers must run `QueryPurchases` themselves.
	 */
	public void onResume() {
	}

	/**
	 * Does nothing; the activity is stored only by `onCreate`.
	 */
	public void onStart(Activity activity) {
	}

	/**
	 * Does nothing; the connection stays open across stops.
	 */
	public void onStop() {
	}

}
