package com.dorralio.nbasupercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import h8.z_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import s6.a_2;
import s6.f;
import s6.h_2;
import s6.k_2;

/**
 * Glue between the activity lifecycle, native calls and the analytics client. Every method that
 * uses mMixpanel is gated on sessionIntegrated. Only startSession's runnable sets it, after it
 * finishes without an exception.
 */
public class CDMixPanelGlue {
	private static final String TAG = CDMixPanelGlue.class.getSimpleName();
	private final static boolean DEBUG = false;
	
	private Activity mActivity;
	private boolean sessionIntegrated = false;
	private TreeMap<Integer, String> customDimensionNames = null;
	private HashMap<String,String> customDimensionValues = null;
	private f mMixpanel = null;
	
	//handle push notifications
	public boolean mNewIntentCalled = false;
    public boolean mPlayerIDSet = false;
    
    public String mMixpanelCampaignID = null;
    public String mMixpanelMessageID = null;
	
	/**
	 * Dimensions may be registered before startSession. They are kept by index and name and
	 * written as super properties when the session starts. Registering an index again replaces its
	 * name, but the old name's value stays in customDimensionValues and is no longer reached from
	 * customDimensionNames.
	 */
	public void addCustomDimension(int index, String name, String value) {
		if(customDimensionNames == null) {
			customDimensionNames = new TreeMap<Integer, String>();
		}
		if(customDimensionValues == null) {
			customDimensionValues = new HashMap<String,String>();
		}
		customDimensionNames.put(index, name);
		customDimensionValues.put(name, value);
		
		// Once the session is up, the value is also written into the stored super properties.
		if(sessionIntegrated) {
			setCustomDimension(index, value);
		}
	}
	
	public void callFlush() {
		if(sessionIntegrated) {
	    	mMixpanel.d();
	    }
	}
	
	public void callReset() {
		if(sessionIntegrated) {
	    	mMixpanel.g.b();
	        a_2 worker = mMixpanel.e();
	        a_2.c_2 message = new a_2.c_2(mMixpanel.e);
	        Message msg = Message.obtain();
	        msg.what = 7;
	        msg.obj = message;
	        worker.a.b(msg);
	        mMixpanel.i(mMixpanel.f(), false);
	        callFlush();
	    }
	}
    
    /**
     * Marks an intent as pending, so the first onResume reads campaign extras from the launching
     * intent.
     */
    public void onCreate(Activity activity, Bundle bundle) {
    	mActivity = activity;
    	if ((mActivity.getIntent() != null) && (mNewIntentCalled == false)) {
    		mNewIntentCalled = true;
    	}
    }
    
    public void onPause() {
    	if(sessionIntegrated) {
	    	callFlush();
    	}
    }
    
    /**
     * Reads the campaign IDs once per onCreate or onNewIntent, then clears the flag so later
     * resumes skip this. A missing key leaves the previous ID in place. onCreate must have run
     * first, or mActivity is null.
     */
    public void onResume() {
    	Intent intent = mActivity.getIntent();
    	
    	if ((intent != null) && (mNewIntentCalled == true)) {
	    	if (intent.getExtras() != null) {
	    		if (intent.getExtras().containsKey("mp_campaign_id") == true) {
	    			mMixpanelCampaignID = intent.getExtras().getString("mp_campaign_id");
	    		}
	    		if (intent.getExtras().containsKey("mp_message_id") == true) {
	    			mMixpanelMessageID = intent.getExtras().getString("mp_message_id");
	    		}
	    	}
    		mNewIntentCalled = false;
    	}
    }
    
    /**
     * "Session" is a marker. $app_open goes to mMixpanel.n only when the marker is absent, and the
     * marker is set right after. Repeated onStart calls therefore skip this block until onStop
     * removes it.
     */
    public void onStart(Activity activity) {  
    	if(sessionIntegrated) {
    		JSONObject currentSuperProperties = new JSONObject();
    		mMixpanel.g.a(currentSuperProperties);
	    	if (currentSuperProperties.has("Session") == false) {
	    		mMixpanel.n("$app_open");
	
	    		JSONObject superProperties = new JSONObject();
	    		try {
					superProperties.put("Session", true);
				} catch (JSONException e) {
					Log.e(TAG, "Unable to add super properties to JSONObject", e);
				}
				mMixpanel.l(superProperties);
	        }
    	}
    }
    
    /**
     * Sends $app_open and removes the Session marker, so the next onStart starts over. Both steps
     * are skipped when mMixpanel.h() returns true.
     */
    public void onStop() {
    	if(sessionIntegrated) {
    		if (mMixpanel.h() == false) {
    			mMixpanel.o("$app_open",null);
    		}
    		
    		if (mMixpanel.h() == false) {
    			h_2 persistentIdentity = mMixpanel.g;
    			synchronized (persistentIdentity.g) {
    				persistentIdentity.f().remove("Session");
    				persistentIdentity.w();
    			}
    		}
    		
	    	callFlush();
	    }
    }
    
    public void onNewIntent(Activity activity, Intent intent) {
    	mNewIntentCalled = true;
    }
    
    /**
     * Unlike the gated methods, this does not check sessionIntegrated. It runs on the UI thread
     * under the same lock as startSession, and also passes the pair to mMixpanel.f_3.c, as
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
						mMixpanel = f.g(mActivity, mixpanelApiToken);
						JSONObject superProperties = new JSONObject();
						superProperties.put(name, value);
						mMixpanel.l(superProperties);
						mMixpanel.f_3.c(name, value);
					} catch (Exception e) {
						Log.e(TAG, "getInstance() Exception: " + e.toString());
						e.printStackTrace();
					}
        		}
    		}
    	});
    }
    
    /**
     * The work is posted to the UI thread, so sessionIntegrated is still false when this returns.
     * Gated calls made before the runnable finishes do nothing. An exception leaves it false for
     * good.
     */
    public void startSession(String apiFlag) {
    	final String mixpanelApiToken = apiFlag;
    	
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			System.gc();
    			System.runFinalization();
    			System.gc();
    			
    			synchronized (LifeCycleEvents.getGameInstance()) {
    				try {
						mMixpanel = f.g(mActivity, mixpanelApiToken);
						
						// Written in ascending index order because customDimensionNames is a
						// TreeMap. Names whose value is null are left out.
						if (customDimensionNames != null) {
							JSONObject superProperties = new JSONObject();
							for(String customDimensionName : customDimensionNames.values()) {
								String customDimensionValue = customDimensionValues.get(customDimensionName);
								
								if(customDimensionValue != null) {
									superProperties.put(customDimensionName, customDimensionValue);
								}
							}
							mMixpanel.l(superProperties);
						}
						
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
    
    /**
     * Only indexes registered through addCustomDimension have any effect. An unknown index is
     * ignored and its value is not stored.
     */
    public void setCustomDimension(int index, String value) {
    	if((customDimensionNames != null) && (customDimensionValues != null)) {
    		final String customDimensionName  = customDimensionNames.get(index);
    		
    		if(customDimensionName != null) {
    			customDimensionValues.put(customDimensionName, value); 
    			
    			if(sessionIntegrated) {
		    		final String customDimensionValue =  value;
					
					// Writes this dimension into a copy of the current super properties
		    	    k_2 mUpdateSuperPropertiesHandler = new k_2() {
						public JSONObject update(JSONObject properties) {
							try {
								properties.put(customDimensionName, customDimensionValue);
							} catch (JSONException e) {
								Log.e(TAG, "Can't write " + customDimensionName + " super property", e);
								e.printStackTrace();
							}
							return properties;
						}
				    };
					
			    	// The copy, the update and the replacement of the stored object all happen
			    	// inside the lock on persistentIdentity.g. A failed copy returns without
			    	// changing anything.
			    	if (mMixpanel.h() == false) {
			    		h_2 persistentIdentity = mMixpanel.g;
				    	synchronized (persistentIdentity.g) {
				    		JSONObject current = persistentIdentity.f();
				    		JSONObject copy = new JSONObject();
				    		try {
				    			Iterator<String> keys = current.keys();
				    			while (keys.hasNext()) {
				    				String key = keys.next();
				    				copy.put(key, current.get(key));
				    			}
				    		} catch (JSONException e) {
				    			z_2.C("MixpanelAPI.PIdentity", "Can't copy from one JSONObject to another", e);
				    			return;
				    		}
				            JSONObject ret = mUpdateSuperPropertiesHandler.update(copy);
				            if (ret == null) {
				            	z_2.V("MixpanelAPI.PIdentity", "An update to Mixpanel's super properties returned null, and will have no effect.");
				            } else {
				            	persistentIdentity.f = ret;
				            	persistentIdentity.w();
				            }
				        }
			    	}
    			}
    		}
    	}
    }
    
    /**
     * Before the event itself, a pending push campaign is reported once as $campaign_received.
     * This needs mPlayerIDSet and both IDs. Both IDs are cleared afterwards so the report is not
     * repeated.
     */
    public void trackEvent(final String event, final Bundle params) {
    	final String eventName = event;
    	final Bundle eventProperties = params;
    	
    	if(sessionIntegrated) {
    		if (mPlayerIDSet == true) {
    			if ((mMixpanelCampaignID != null) && (mMixpanelMessageID != null)) {
					JSONObject properties = new JSONObject();

					try {
						properties.put("campaign_id", Integer.valueOf(mMixpanelCampaignID).intValue());
						properties.put("message_id", Integer.valueOf(mMixpanelMessageID).intValue());
						properties.put("message_type","push");
						mMixpanel.o("$campaign_received", properties);
						
						mMixpanelCampaignID = null;
						mMixpanelMessageID = null;
						
						callFlush();
					} catch (JSONException e) {
						Log.e(TAG, "Error setting push notification property ", e);
						e.printStackTrace();
					}
    			}
    		}
    		
	    	JSONObject properties = null;
	    	
	    	if (eventProperties != null) {
		    	properties = new JSONObject();
		    	
	            for (String key : eventProperties.keySet()) {
	            	
	                try {
	                	// getString yields null for a non-String entry, and JSONObject.put with a
	                	// null value leaves the key out.
	                	Object value = eventProperties.getString(key);
	                    properties.put(key, value);
	                } catch (JSONException e) {
	                    Log.e(TAG, "Error setting property \"" + key + "\"", e);
	                    e.printStackTrace();
	                }
	            }
	    	}
            
	    	// properties stays null when no Bundle is given.
	    	mMixpanel.o(eventName, properties);
    	}
    }
    
    public void timeEvent(String event) {
    	if(sessionIntegrated) {
    		mMixpanel.n(event);
    	}
    }
    
    /**
     * $time is written as yyyy-MM-dd'T'HH:mm:ss in UTC with no zone suffix. Params are copied in
     * after $amount and $time, so a param with either name replaces them.
     */
    public void trackPurchase(double price, Bundle params) {
    	if(sessionIntegrated) {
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
			
			f.b_2 people = mMixpanel.f_3;
			if (mMixpanel.h() == false) {
				Date now = new Date();
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					JSONObject transaction = new JSONObject();
					transaction.put("$amount", price);
					transaction.put("$time", dateFormat.format(now));
					Iterator<String> keys = properties.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						transaction.put(key, properties.get(key));
					}
					if (mMixpanel.h() == false) {
						try {
							JSONObject appendProperties = new JSONObject();
							appendProperties.put("$transactions", transaction);
							JSONObject appendMessage = people.e("$append", appendProperties);
							f.b(mMixpanel, appendMessage);
						} catch (JSONException e) {
							z_2.C("MixpanelAPI.API", "Exception appending a property", e);
						}
					}
				} catch (JSONException e) {
					z_2.C("MixpanelAPI.API", "Exception creating new charge", e);
				}
			}
    	}
    }
    
    public void setProfileString(String key, String value) {
    	if (sessionIntegrated  == true) {
			mMixpanel.f_3.c(key, value);
    	}
    }
    
    public void setProfileValue(String key, long value) {
    	if (sessionIntegrated  == true) {
			mMixpanel.f_3.c(key, value);
    	}
    }
    
    /**
     * A null or empty ID falls back to the value of mMixpanel.f(). mPlayerIDSet enables campaign
     * reporting in trackEvent.
     */
    public void setPlayerID(String playerID) {
    	if (sessionIntegrated  == true) {
    		if ((playerID == null) || (playerID.length() == 0)) {
    			playerID = mMixpanel.f();
    		}
    		
	    	mMixpanel.i(playerID, true); 
	    	mPlayerIDSet = true;
    	}
    }
    
    /**
     * Nothing is sent when playerID is null or empty, or when it equals mixpanel.f(). mPlayerIDSet
     * is still set in every gated case.
     */
    public void setPlayerIDAlias(String playerID) {
    	if (sessionIntegrated  == true) {
    		if ((playerID != null) && (playerID.length() != 0)) {
		    	String distinctID = null;
		    	f mixpanel = mMixpanel;
		    	distinctID = mixpanel.f();
		        if (mixpanel.h() == false) {
		        	if (distinctID == null) {
		        		distinctID = mixpanel.f();
		        	}
		        	
		        	if (playerID.equals(distinctID) == true) {
		        		z_2.V("MixpanelAPI.API", "Attempted to alias identical distinct_ids " + playerID + ". Alias message will not be sent.");
		        	} else {
		        		try {
		        			JSONObject j = new JSONObject();
		        			j.put("alias", playerID);
			                j.put("original", distinctID);
			                mixpanel.o("$create_alias", j);
		        			if (mixpanel.j() == true) {
					            h_2 persistentIdentity = mixpanel.g;
					            String token = mixpanel.e;
					            synchronized (persistentIdentity) {
					                persistentIdentity.p(token, "mpHasDebugAliased");
					            }   
					        }
		        		} catch (JSONException e) {
		        			z_2.C("MixpanelAPI.API", "Failed to alias", e);
		    			}
		        		
		        		mixpanel.d();
		        	}
		        }
    		}
	        
	        mPlayerIDSet = true;
    	}
    }
    
    public void setPushNotificationID(String pushID) {
    	if (sessionIntegrated  == true) {
	    	mMixpanel.f_3.c("CD Push Android Device", pushID);
    	}
    }
    
    public void setPushNotificationLanguage(String languageCode) {
    	if (sessionIntegrated  == true) {
    		mMixpanel.f_3.c("CD Push Language Code",languageCode); 
    	}
    }
}
