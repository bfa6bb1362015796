/*
 * Connects to the Tapjoy SDK and tracks, per placement, whether an ad is loaded. Changes and ad
 * events go to native code as Bundles keyed by "action" through
 * CDAndroidNativeCalls.deliverBundle. onCreate must run first to store the activity, the keys and
 * the placement map. callConfigure then connects and, on success, requests each listed placement.
 * m_PlacementListener keeps the map current: onContentReady marks a placement true, and
 * onContentDismiss marks it false and requests it again, so showAd only shows placements marked
 * ready.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CDTapjoyGlue {
	/**
	 * Values of the "action" entry, which tell apart the Bundles sent on ANDROID_DELIVER_TAPJOY.
	 */
	public static final int ANDROID_TAPJOY_REWARDED_AD_AVAILABILITY_CHANGE = 1;
	public static final int ANDROID_TAPJOY_PLACEMENT_AVAILABLE = 2;
	public static final int ANDROID_TAPJOY_ACTION_STARTED = 3;
	public static final int ANDROID_TAPJOY_ACTION_FINISHED = 4;
	public static final int ANDROID_TAPJOY_ACTION_REWARD = 5;
	public static final int ANDROID_TAPJOY_ACTION_FAILED = 6;
	public static final int ANDROID_TAPJOY_ACTION_PURCHASE = 7;
	
	private static final String TAG = CDTapjoyGlue.class.getSimpleName();
	private final static boolean DEBUG = false;
	
	private Activity mActivity;
	
	private int defaultRewardAmount;
	private int defaultSpendAmount;
	
	private String m_sCustomID = null;
	/**
	 * Keyed by TJPlacement, with true once its content is ready. Created in onCreate, so onCreate
	 * must run before anything reads it.
	 */
	private Map<TJPlacement, Boolean> m_sPlacementMap =  null;
	private TJPlacement m_sPlacement = null;
	private boolean m_bConnectSuccess = false;
	private boolean m_bConfigured = false;
	private boolean m_bRequested = false;
	
	private String mAppID = null;
	private String mSdkKey = null;
	
	public void onCreate(Activity activity, Bundle bundle, String appID, String sdkKey) {
		// The SDK key is left out of the log.
		Log.i(TAG, "CDTapjoyGlue.onCreate(\"" + appID + "\", \"<hidden>\")");

		mActivity = activity;
		m_sPlacementMap = new HashMap<TJPlacement, Boolean>();
		
		mSdkKey = sdkKey;
		mAppID = appID;
		
		defaultSpendAmount = 10;
		defaultRewardAmount = 10;
    }
	
	public void onStart() {
		if (m_bConfigured) {
			Tapjoy.onActivityStart(mActivity);
		}
	}
    
    public void onResume() {
	}
    
    public void onPause() {
    }
    
    public void onStop() {
    	if (m_bConfigured) {
			Tapjoy.onActivityStop(mActivity);
		}
    }
    
    public void callConfigure(String placements, String[] aPlacements) {
    	Tapjoy.setActivity(mActivity);
		
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// A Hashtable takes no null value: without a custom ID the flag is left out.
		if (m_sCustomID != null) {
			connectFlags.put("TJC_OPTION_USER_ID", m_sCustomID);
		}
		
		Tapjoy.connect(mActivity, mSdkKey, connectFlags, new TJConnectListener() {

			@Override
			public void onConnectSuccess() {
				// Placements are requested only once the connection is up, because
				// getPlacementAvailable does nothing while Tapjoy is not connected.
				for( String _placement : aPlacements ){
					getPlacementAvailable(_placement);
				}
			}

			@Override
			public void onConnectFailure() {
			}
		});
		
		// Set as soon as connect is started, not on success, so onStart, onStop and setCustomID
		// act even if the connection later fails.
		m_bConfigured = true;
    }
    
    public void setCustomID(String customID) {
    	// Compares references, not contents. An equal but distinct string still counts as a change
    	// and triggers setUserID again.
    	if (m_sCustomID != customID){
    		m_sCustomID = customID;
    	
    		// Before configuration the ID is only stored, and callConfigure passes it as a connect
    		// flag.
    		if( isConfigured() ){
    			Tapjoy.setUserID(m_sCustomID, new TJSetUserIDListener() {
					@Override
					public void onSetUserIDSuccess() {
						// Re-request content for every known placement under the new user ID
						Iterator<TJPlacement> iterator = m_sPlacementMap.keySet().iterator();
						while( iterator.hasNext() ){
							TJPlacement placement = iterator.next();
							placement.requestContent();
						}
					}
	
					@Override
					public void onSetUserIDFailure(String error) {
					}
    			});
    		}
    	}
    }
    
    /**
     * For example, the first call for a name adds it as false and requests content without sending
     * a Bundle. A later call while it is false reports unavailable and requests again. Once it is
     * true, the call reports available without a new request.
     */
    public void getPlacementAvailable(String placement) {
    	if( Tapjoy.isConnected() ){
    		TJPlacement tjPlacement = Tapjoy.getPlacement(placement, m_PlacementListener);
			if (m_sPlacementMap.containsKey(tjPlacement)) {
				if (m_sPlacementMap.get(tjPlacement)) {
					SendAvailabilityBundle(true, placement);
				} else {
					SendAvailabilityBundle(false, placement);
					tjPlacement.requestContent();
				}
			} else {
				m_sPlacementMap.put(tjPlacement, false);
				tjPlacement.requestContent();
			}
    	}
    	else{
    		Log.d(TAG, "Tapjoy SDK must finish connecting before requesting content.");
    	}
    	
    }
    
    public boolean isConfigured() {
    	return m_bConfigured;
    }
    
    public int showAd(String placement) {
    	if( Tapjoy.isConnected() ){
    		// Returns 1 when content was shown and -1 otherwise. A name not in the map, or mapped
    		// to false, falls through to the last -1 without a failure Bundle. A placement flagged
    		// ready whose content is not ready sends one.
    		Iterator<Map.Entry<TJPlacement, Boolean>> iterator = m_sPlacementMap.entrySet().iterator();
    		while( iterator.hasNext() ){
    			Map.Entry<TJPlacement, Boolean> entry = iterator.next();
    			if( placement.equals(entry.getKey().getName()) && entry.getValue() ){
    				if(entry.getKey().isContentReady()) {
    					entry.getKey().showContent();
    					return 1;
    				}
    				else {
    					SendFailureBundle();
    					Log.e(TAG,"There's no ad to show for placement :" + placement);
    					return -1;
    				}
    			}
    		}
    	}
		else{
			Log.d(TAG, "Tapjoy SDK must finish connecting before requesting content.");
			SendFailureBundle();
			return -1;
		}
    	
    	return -1;
    }
    
    private void SendFailureBundle() {
    	Bundle bundle = new Bundle();
		bundle.putInt("action", ANDROID_TAPJOY_ACTION_FAILED);
		
		CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_TAPJOY, bundle);
    }
    
    private void SendAvailabilityBundle(Boolean bAvailability, String sPlacement) {
    	Bundle bundle = new Bundle();
    	
    	bundle.putInt("action", ANDROID_TAPJOY_PLACEMENT_AVAILABLE);
    	bundle.putBoolean("available", bAvailability);
    	bundle.putString("placement", sPlacement);
    	
    	CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_TAPJOY, bundle);
    }
     
    /**
     * Shared by every placement from getPlacementAvailable. The placement argument tells which one
     * each callback is for.
     */
    public TJPlacementListener m_PlacementListener = new TJPlacementListener() {
    	
		@Override
		public void onRequestSuccess(TJPlacement placement) {
			m_bRequested = true;
		}

		@Override
		public void onContentShow(TJPlacement placement) {
			m_sPlacement = placement;
			
			Bundle bundle = new Bundle();
			bundle.putInt("action", ANDROID_TAPJOY_ACTION_STARTED);
			CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_TAPJOY, bundle);
		}
		
		@Override
		public void onContentDismiss(TJPlacement placement) {
			Bundle bundle = new Bundle();
			bundle.putInt("action", ANDROID_TAPJOY_ACTION_FINISHED);
			CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_TAPJOY, bundle);
			
			// After dismissal the placement is marked not ready and reported unavailable.
			// getPlacementAvailable then sends a second unavailable Bundle and requests new
			// content.
			m_sPlacementMap.put(placement, false);
			SendAvailabilityBundle(false, placement.getName());
			getPlacementAvailable(placement.getName());
		}

		@Override
		public void onRequestFailure(TJPlacement placement, TJError error) {
			if ( error != null )
			{
				Log.e(TAG, "ERROR code : " + error.code + ", message : " + error.message);
			}
			// A failed request sends the generic failure Bundle but leaves the map entry
			// unchanged, so the placement stays not ready until it is requested again.
			SendFailureBundle();
			m_bRequested = false;
		}

		@Override
		public void onContentReady(TJPlacement placement) {
			// Marks the placement ready. showAd checks this flag before asking isContentReady.
			m_sPlacementMap.put(placement, true);
			SendAvailabilityBundle(true, placement.getName());
			m_bRequested = false;
		}

		@Override
		public void onClick(TJPlacement placement) {
		}

		@Override
		public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemName, int quantity) {
			Bundle bundle = new Bundle();
			bundle.putInt("action", ANDROID_TAPJOY_ACTION_REWARD);
			bundle.putString("itemId", itemName);
			bundle.putInt("quantity", quantity);
			bundle.putString("requestId", request.getRequestId());
			bundle.putString("requestToken", request.getToken());
			CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_TAPJOY, bundle);
		}

		@Override
		public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
			Bundle bundle = new Bundle();
			bundle.putInt("action", ANDROID_TAPJOY_ACTION_PURCHASE);
			bundle.putString("productId", productId);
			bundle.putString("requestId", request.getRequestId());
			bundle.putString("requestToken", request.getToken());
			CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_TAPJOY, bundle);
		}
	};

}
