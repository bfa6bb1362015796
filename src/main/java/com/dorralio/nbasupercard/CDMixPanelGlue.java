/*
 * Bridges the game's analytics calls to the Mixpanel Android SDK. startSession gets the
 * MixpanelAPI instance on the UI thread, registers each named custom dimension that has a value as
 * a super property, and only then sets sessionIntegrated. Until that flag is true, most tracking,
 * flushing and profile calls do nothing. The lifecycle methods time and send one $app_open event
 * per onStart/onStop span, using a Session super property as the marker. Push campaign and message
 * IDs read from the launching intent in onResume are held until trackEvent, once a player ID is
 * set, reports them once as $campaign_received.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.SuperPropertyUpdate;

public class CDMixPanelGlue {
	private static final String TAG = CDMixPanelGlue.class.getSimpleName();
	private final static boolean DEBUG = false;
	
	/**
	 * Set by onCreate, which must run before onResume, registerSuperProperties or startSession,
	 * since these use it.
	 */
	private Activity mActivity;
	/**
	 * Becomes true only inside startSession's UI-thread task after getInstance succeeds, and
	 * nothing here sets it back to false.
	 */
	private boolean sessionIntegrated = false;
	/**
	 * Maps dimension index to name. The TreeMap keeps indices sorted, so startSession walks the
	 * names in ascending index order. Both maps are created lazily by addCustomDimension and stay
	 * null until then.
	 */
	private TreeMap<Integer, String> customDimensionNames = null;
	/**
	 * Keyed by dimension name, not index, so two indices with the same name share one value.
	 */
	private HashMap<String,String> customDimensionValues = null;
	private MixpanelAPI mMixpanel = null;
	
	//handle push notifications
	public boolean mNewIntentCalled = false;
    /**
     * Set by setPlayerID or setPlayerIDAlias. trackEvent reports a pending push campaign only
     * after this is true.
     */
    public boolean mPlayerIDSet = false;
    
    /**
     * Kept as strings from the intent extras. Both must be non-null and parse as integers for
     * trackEvent to send them.
     */
    public String mMixpanelCampaignID = null;
    public String mMixpanelMessageID = null;
	
	public void addCustomDimension(int index, String name, String value) {
		if(customDimensionNames == null) {
			customDimensionNames = new TreeMap<Integer, String>();
		}
		if(customDimensionValues == null) {
			customDimensionValues = new HashMap<String,String>();
		}
		// Re-adding an index replaces its name. The old name's value stays in
		// customDimensionValues but can no longer be reached through any index.
		customDimensionNames.put(index, name);
		customDimensionValues.put(name, value);
		
		// Before startSession the value is only stored, and startSession registers it later. After
		// it, setCustomDimension pushes it to Mixpanel at once.
		if(sessionIntegrated) {
			setCustomDimension(index, value);
		}
	}
	
	public void callFlush() {
		if(sessionIntegrated) {
	    	mMixpanel.flush();
	    }
	}
	
	public void callReset() {
		if(sessionIntegrated) {
	    	mMixpanel.reset();
	        callFlush();
	    }
	}
    
    public void onCreate(Activity activity, Bundle bundle) {
    	mActivity = activity;
    	// The first onCreate that has an intent marks it unread, so the next onResume pulls push
    	// IDs from it.
    	if ((mActivity.getIntent() != null) && (mNewIntentCalled == false)) {
    		mNewIntentCalled = true;
    	}
    }
    
    public void onPause() {
    	if(sessionIntegrated) {
	    	callFlush();
    	}
    }
    
    public void onResume() {
    	Intent intent = mActivity.getIntent();
    	
    	// For example, an intent with mp_campaign_id "12" and mp_message_id "34" leaves both
    	// fields set for trackEvent. An intent missing one key leaves that field unchanged.
    	if ((intent != null) && (mNewIntentCalled == true)) {
	    	if (intent.getExtras() != null) {
	    		if (intent.getExtras().containsKey("mp_campaign_id") == true) {
	    			mMixpanelCampaignID = intent.getExtras().getString("mp_campaign_id");
	    		}
	    		if (intent.getExtras().containsKey("mp_message_id") == true) {
	    			mMixpanelMessageID = intent.getExtras().getString("mp_message_id");
	    		}
	    	}
    		// Cleared even when there were no extras, so the same intent is not read again on a
    		// later resume.
    		mNewIntentCalled = false;
    	}
    }
    
    /**
     * "Session" is a marker. $app_open is timed only when the marker is absent, and the
     * marker is set right after. Repeated onStart calls therefore skip this block until onStop
     * removes it.
     */
    public void onStart(Activity activity) {  
    	if(sessionIntegrated) {
    		JSONObject currentSuperProperties = mMixpanel.getSuperProperties();
	    	if (currentSuperProperties.has("Session") == false) {
	    		// timeEvent starts Mixpanel's timer for $app_open, so the track call in onStop
	    		// carries the time elapsed since this onStart.
	    		mMixpanel.timeEvent("$app_open");
	
	    		JSONObject superProperties = new JSONObject();
	    		try {
					superProperties.put("Session", true);
				} catch (JSONException e) {
					Log.e(TAG, "Unable to add super properties to JSONObject", e);
				}
				mMixpanel.registerSuperProperties(superProperties);
	        }
    	}
    }
    
    /**
     * Sends $app_open and removes the Session marker, so the next onStart starts over. Both steps
     * are skipped when tracking is opted out.
     */
    public void onStop() {
    	if(sessionIntegrated) {
    		if (mMixpanel.hasOptedOutTracking() == false) {
    			mMixpanel.track("$app_open",null);
    		}
    		
    		mMixpanel.unregisterSuperProperty("Session");
    		
	    	// Flushing here sends the $app_open event before the app goes to the background.
	    	callFlush();
	    }
    }
    
    public void onNewIntent(Activity activity, Intent intent) {
    	// Only raises the flag. The intent passed in is not stored, so onResume reads whatever
    	// mActivity.getIntent() returns.
    	mNewIntentCalled = true;
    }
    
    /**
     * Unlike the gated methods, this does not check sessionIntegrated. It runs on the UI thread
     * under the same lock as startSession, and also sets the pair as a people property, as
     * setProfileString does.
     */
    public void registerSuperProperties(String mixpanelApiToken, final String name, final String value) {
    	
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			System.gc();
    			System.runFinalization();
    			System.gc();
    			
    			synchronized (LifeCycleEvents.getGameInstance()) {
    				try {
						// Replaces mMixpanel with the instance for this token. Calling this before
						// startSession still leaves an instance set, but sessionIntegrated stays
						// false.
						mMixpanel = MixpanelAPI.getInstance(mActivity, mixpanelApiToken);
						JSONObject superProperties = new JSONObject();
						superProperties.put(name, value);
						mMixpanel.registerSuperProperties(superProperties);
						mMixpanel.getPeople().set(name, value);
					} catch (Exception e) {
						Log.e(TAG, "getInstance() Exception: " + e.toString());
						e.printStackTrace();
					}
        		}
    		}
    	});
    }
    
    /**
     * Returns at once, and the work runs later on the UI thread. Right after this call
     * sessionIntegrated may still be false, and gated calls made in between are dropped.
     */
    public void startSession(String mixpanelApiToken) {
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			System.gc();
    			System.runFinalization();
    			System.gc();
    			
    			// Synchronized on the object LifeCycleEvents.getGameInstance() returns, which is
    			// the same lock registerSuperProperties takes.
    			synchronized (LifeCycleEvents.getGameInstance()) {
    				try {
						mMixpanel = MixpanelAPI.getInstance(mActivity, mixpanelApiToken);
						
						if (customDimensionNames != null) {
							JSONObject superProperties = new JSONObject();
							// Values are looked up by name. Names whose value is null are not
							// registered.
							for(String customDimensionName : customDimensionNames.values()) {
								String customDimensionValue = customDimensionValues.get(customDimensionName);
								
								if(customDimensionValue != null) {
									superProperties.put(customDimensionName, customDimensionValue);
								}
							}
							mMixpanel.registerSuperProperties(superProperties);
						}
						
						// Reached only if getInstance and registration did not throw. Any
						// exception leaves the flag false, so all gated calls stay no-ops.
						sessionIntegrated = true;
					} catch (Exception e) {
						Log.e(TAG, "getInstance() Exception: " + e.toString());
						e.printStackTrace();
					}
        		}
    		}
    	});
    }
    
    public boolean isSessionIntegrated() {
    	return sessionIntegrated;
    }
    
    public void setCustomDimension(int index, String value) {
    	// Only indices already added by addCustomDimension are accepted. An unknown index is
    	// ignored and nothing is stored.
    	if((customDimensionNames != null) && (customDimensionValues != null)) {
    		final String customDimensionName  = customDimensionNames.get(index);
    		
    		if(customDimensionName != null) {
    			customDimensionValues.put(customDimensionName, value); 
    			
    			if(sessionIntegrated) {
					// Writes this dimension into a copy of the current super properties
		    	    SuperPropertyUpdate mUpdateSuperPropertiesHandler = new SuperPropertyUpdate() {
						public JSONObject update(JSONObject properties) {
							try {
								properties.put(customDimensionName, value);
							} catch (JSONException e) {
								Log.e(TAG, "Can't write " + customDimensionName + " super property", e);
								e.printStackTrace();
							}
							return properties;
						}
				    };
					
			    	// updateSuperProperties runs the handler on the current super properties, so
			    	// only this one key changes.
			    	mMixpanel.updateSuperProperties(mUpdateSuperPropertiesHandler);
    			}
    		}
    	}
    }
    
    public void trackEvent(final String eventName, final Bundle eventProperties) {
    	if(sessionIntegrated) {
    		if (mPlayerIDSet == true) {
    			// A pending push is reported at most once, because both IDs are cleared after
    			// sending.
    			if ((mMixpanelCampaignID != null) && (mMixpanelMessageID != null)) {
					JSONObject properties = new JSONObject();

					try {
						// Each ID must be a decimal integer. For example, "12" becomes 12, while
						// "abc" throws NumberFormatException and goes to the catch below.
						properties.put("campaign_id", Integer.valueOf(mMixpanelCampaignID).intValue());
						properties.put("message_id", Integer.valueOf(mMixpanelMessageID).intValue());
						properties.put("message_type","push");
						mMixpanel.track("$campaign_received", properties);
						
						mMixpanelCampaignID = null;
						mMixpanelMessageID = null;
						
						// Flushes right away, so the campaign receipt does not wait for the next
						// flush.
						callFlush();
					} catch (JSONException | NumberFormatException e) {
						Log.e(TAG, "Error setting push notification property ", e);
						e.printStackTrace();
						// IDs that are not numbers can never be reported, so they are dropped too.
						mMixpanelCampaignID = null;
						mMixpanelMessageID = null;
					}
    			}
    		}
    		
	    	// With null eventProperties the event is tracked with no properties.
	    	JSONObject properties = null;
	    	
	    	if (eventProperties != null) {
		    	properties = new JSONObject();
		    	
	            for (String key : eventProperties.keySet()) {
	            	
	                try {
	                	// Each value is read with getString. A key whose value is not a String
	                	// gets null, and putting null leaves that key out of the JSON.
	                	Object value = eventProperties.getString(key);
	                    properties.put(key, value);
	                } catch (JSONException e) {
	                    Log.e(TAG, "Error setting property \"" + key + "\"", e);
	                    e.printStackTrace();
	                }
	            }
	    	}
            
	    	mMixpanel.track(eventName, properties);
    	}
    }
    
    public void timeEvent(String event) {
    	if(sessionIntegrated) {
    		mMixpanel.timeEvent(event);
    	}
    }
    
    public void trackPurchase(double price, Bundle params) {
    	if(sessionIntegrated) {
	    	// Unlike trackEvent, the properties object is never null here. With no params an empty
	    	// object is sent.
	    	JSONObject properties = new JSONObject();
	    	
			if (params != null) {
			    for (String key : params.keySet()) {
					try {
						properties.put(key, params.getString(key));
					} catch (JSONException e) {
						Log.e(TAG, "Error setting property\"" + key + "\"", e);
						e.printStackTrace();
					}
			    }
			}
			
			// trackCharge records price as a revenue charge on the people profile rather than as
			// an event.
			mMixpanel.getPeople().trackCharge(price, properties);
    	}
    }
    
    public void setProfileString(String key, String value) {
    	if (sessionIntegrated  == true) {
			mMixpanel.getPeople().set(key, value);
    	}
    }
    
    public void setProfileValue(String key, long value) {
    	if (sessionIntegrated  == true) {
			mMixpanel.getPeople().set(key, value);
    	}
    }
    
    /**
     * A null or empty ID falls back to the current distinct ID. mPlayerIDSet enables campaign
     * reporting in trackEvent.
     */
    public void setPlayerID(String playerID) {
    	if (sessionIntegrated  == true) {
    		if ((playerID == null) || (playerID.length() == 0)) {
    			playerID = mMixpanel.getDistinctId();
    		}
    		
	    	// identify ties later events and profile updates to this ID. With the fallback, the
	    	// current distinct ID is identified again.
	    	mMixpanel.identify(playerID); 
	    	mPlayerIDSet = true;
    	}
    }
    
    /**
     * Nothing is sent when playerID is null or empty, or when it equals the current distinct ID.
     * mPlayerIDSet is still set in every gated case.
     */
    public void setPlayerIDAlias(String playerID) {
    	if (sessionIntegrated  == true) {
    		if ((playerID != null) && (playerID.length() != 0)) {
		    	// Passing null as the second argument links playerID to the current distinct ID.
		    	mMixpanel.alias(playerID, null);
    		}
	        
	        mPlayerIDSet = true;
    	}
    }
    
    public void setPushNotificationID(String pushID) {
    	if (sessionIntegrated  == true) {
	    	mMixpanel.getPeople().set("CD Push Android Device", pushID);
    	}
    }
    
    public void setPushNotificationLanguage(String languageCode) {
    	if (sessionIntegrated  == true) {
    		mMixpanel.getPeople().set("CD Push Language Code",languageCode); 
    	}
    }
}
