/*
 * Bridges the ironSource rewarded-video SDK to the game's native side by packing SDK callbacks and
 * query results into Bundles keyed by "action" and sending them through
 * CDAndroidNativeCalls.deliverBundle on the ANDROID_DELIVER_IRONSOURCE channel. onCreate must run
 * first, because it stores the Activity and creates the placement list that callConfigure fills.
 * setCustomID and setTestUser only take effect if they are called before callConfigure, which
 * reads them. After configuration, mConfigured gates the lifecycle forwarding and the status
 * query. Test-user mode switches the SDK to manual loading, where the listener itself reports
 * availability and starts the next load after each close.
 */
package com.dorralio.nbasupercard.ironsource;

import android.app.Activity;
import android.os.Bundle;

import com.dorralio.nbasupercard.CDAndroidNativeCalls;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import java.util.ArrayList;
import java.util.List;

public class IronSourceGlue
{
    private static final boolean DEBUG = false;
    private static final String TAG = IronSourceGlue.class.getSimpleName();
    
	/**
	 * Values of the "action" key in every delivered Bundle; each callback below picks one to say
	 * what happened.
	 */
	public static final int ANDROID_IRONSOURCE_REWARDED_AD_AVAILABILITY_CHANGE 	= 1;
	public static final int ANDROID_IRONSOURCE_PLACEMENT_AVAILABLE 				= 2;
	public static final int ANDROID_IRONSOURCE_ACTION_STARTED 					= 3;
	public static final int ANDROID_IRONSOURCE_ACTION_FINISHED 					= 4;
	public static final int ANDROID_IRONSOURCE_ACTION_REWARD 					= 5;
	public static final int ANDROID_IRONSOURCE_ACTION_FAILED 					= 6;
	

	private Activity mActivity;
	
	/**
	 * Passed to IronSource.setUserId during callConfigure; it stays null unless setCustomID ran
	 * first.
	 */
	private String              mCustomID;
	private IronSourceSegment   mIronSegment;
	/**
	 * Set only at the end of callConfigure, after IronSource.init, so lifecycle forwarding and
	 * getAdStatus do nothing until the SDK has been initialised.
	 */
	private boolean             mConfigured = false;
    /**
     * Created in onCreate and appended to by callConfigure, so calling callConfigure twice lists
     * each name twice and each availability update then reports it twice.
     */
    private List<String>        mPlacementNames = null;
    /**
     * Cleared when an ad starts and set when a reward arrives; onRewardedVideoAdClosed reads it to
     * choose between the finished and failed actions.
     */
    private static boolean      mbRewarded;
    /**
     * Chooses manual-load mode in callConfigure and gates the manual-mode branches of the
     * listener.
     */
    private boolean             mbTestUser = false;

    // configure ironSource with the game's app key and the placement names
	public void callConfigure(String appKey, String[] placementNames)
	{
	    // Throws NullPointerException if onCreate has not run yet, because mPlacementNames is
	    // created there; a null placementNames array also throws here.
	    for (String str : placementNames)
	    {
	        mPlacementNames.add(str);
	    }

	    // Set the custom player ID if you have one.
	    IronSource.setUserId(mCustomID);
	    
	    // The segment callback is empty, so received segments are ignored.
	    IronSource.setSegmentListener(new SegmentListener()
	    {
	        @Override
	        public void onSegmentReceived(String segment)
	        {
	        }
	    });
        
	    // Manual mode hands the listener to setManualLoadRewardedVideo, so ads load only when
	    // loadVideo is called; otherwise the same object is registered as the regular
	    // rewarded-video listener.
	    if (mbTestUser)
	    {
	        IronSource.setManualLoadRewardedVideo(mRVManualListener);
	    }
	    else
	    {
	        IronSource.setRewardedVideoListener(mRVManualListener);
	    }
	    
	    // Dummy Interstitial Listener - there are no interstitial calls used in code.
	    IronSource.setInterstitialListener(new InterstitialListener()
	    {
	        @Override
	        public void onInterstitialAdClosed()
	        {
	            //Invoked when the interstitial ad closed.The user returned to your application.
	        }
	        @Override
	        public void onInterstitialAdLoadFailed(IronSourceError error)
	        {
	            //Invoked when the interstitial ad failed to load.
	        }
	        @Override
	        public void onInterstitialAdOpened()
	        {
	            //Invoked when the interstitial ad opened.
	        }
	        @Override
	        public void onInterstitialAdReady()
	        {
	            //Invoked when the Interstitial is Ready to shown after load function is called
	        }
	        @Override
	        public void onInterstitialAdShowFailed(IronSourceError ironSourceError)
	        {
	            //Invoked when the ad fails to show.
	        }
	        @Override
	        public void onInterstitialAdClicked()
	        {
	            //Invoked when end user clicked on the interstitial ad
	        }
	        @Override
	        public void onInterstitialAdShowSucceeded()
	        {
	            //Invoked right before the Interstitial screen is about to open.
	        }
	    });


	    // Runs the library's integration check on the Activity before init, at a point where the
	    // listeners and user ID are already registered.
	    IntegrationHelper.validateIntegration(mActivity);
        IronSource.init(mActivity, appKey);

		// Set after init, so an exception thrown earlier in this method leaves the glue
		// unconfigured.
		mConfigured = true;
	}

	/**
	 * Returns "unknown" before callConfigure has run, then "active" when a rewarded video is ready
	 * and "loading" otherwise.
	 */
	public String getAdStatus(String adAgency)
	{
	    String status = "unknown";
	    if (mConfigured)
	    {
            //do we have an ad?
            if (IronSource.isRewardedVideoAvailable())
            {
                status = "active";
            }
            else
            {
                status = "loading";
            }
	    }
	    
	    return status;
	}
	
    /**
     * Reports whether one placement can still show an ad: "available" is the inverse of the SDK's
     * capping check, so a capped placement is sent as false. The listener also calls this for each
     * registered placement.
     */
    public void getPlacementAvailable(String placementName)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("action", ANDROID_IRONSOURCE_PLACEMENT_AVAILABLE);
        bundle.putBoolean("available", !IronSource.isRewardedVideoPlacementCapped(placementName));
        bundle.putString("placement", placementName);
        CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);
    }
    
    /**
     * Must precede callConfigure; it replaces the placement list, so a second onCreate drops names
     * registered earlier.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        mActivity = activity;
        mPlacementNames = new ArrayList<String>();
    }

    /**
     * Forwarded only once callConfigure has run, so calls made before init never reach the SDK.
     */
    public void onPause()
    {
        if (mConfigured)
        {
            IronSource.onPause(mActivity);
        }
    }

    public void onResume()
    {
        if (mConfigured)
        {
            IronSource.onResume(mActivity);
        }
    }

    /**
     * The segment's age is value minus one, e.g. value 1 gives age 0 and value 30 gives age 29;
     * each call builds a fresh segment and replaces the one sent before.
     */
    public void setSegmentValue(final int value)
    {
        // Create a IronSourceSegment
        mIronSegment = new IronSourceSegment();
        
        mIronSegment.setAge(value - 1);
        
        // Send it to the SDK
        IronSource.setSegment(mIronSegment);
    }

	// display the rewarded video for the given placement if one is available,
	// otherwise report a failed action.
	public int showAd(String adAgency)
	{
        // adAgency is passed as the placement name to showRewardedVideo. When no video is ready,
        // the failure goes out at once as an ACTION_FAILED bundle. The return value is 1 in both
        // cases, so callers learn the outcome only from delivered bundles.
        if (IronSource.isRewardedVideoAvailable())
        {
            IronSource.showRewardedVideo(adAgency);
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putInt("action", ANDROID_IRONSOURCE_ACTION_FAILED);
            CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);
        }
		return 1;
	}
	
    public boolean isConfigured()
    {
        return mConfigured;
    }
	
	/**
	 * In manual-load mode nothing loads until this is called; onRewardedVideoAdClosed calls it
	 * again to queue the next ad.
	 */
	public void loadVideo()
	{
        IronSource.loadRewardedVideo();
	}

	public void setCustomID(String id)
	{
	    mCustomID = id;
	}
	
	/**
	 * Cannot be undone, and it must be called before callConfigure to change how the listener is
	 * registered.
	 */
	public void setTestUser()
	{
	    mbTestUser = true;    
	}

	/**
	 * Receives every rewarded-video event from the SDK. A full watch sends STARTED, REWARD, then
	 * FINISHED, while a close without a reward sends STARTED, then FAILED.
	 */
	private RewardedVideoManualListener mRVManualListener = new RewardedVideoManualListener()
	{
        @Override
        public void onRewardedVideoAdReady()
        {
            // Indicates that a manually loaded ad is available
            if (mbTestUser)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("action", ANDROID_IRONSOURCE_REWARDED_AD_AVAILABILITY_CHANGE);
                bundle.putBoolean("available", true);
                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);

                // After the global flag, each registered placement is checked for capping and
                // reported on its own.
                for (String str : mPlacementNames)
                {
                    getPlacementAvailable(str);
                }
            }
        }

        @Override
        public void onRewardedVideoAdLoadFailed(IronSourceError error)
        {
            // The Rewarded Video ad failed to load
            if (mbTestUser)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("action", ANDROID_IRONSOURCE_REWARDED_AD_AVAILABILITY_CHANGE);
                bundle.putBoolean("available", false);
                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);
            }
        }

        @Override
        public void onRewardedVideoAdOpened()
        {
            // The Rewarded Video ad is started to interact with the user
        }

        @Override
        public void onRewardedVideoAdStarted()
        {
            // The Rewarded Video ad is displayed
            mbRewarded = false;
            Bundle bundle = new Bundle();
            bundle.putInt("action", ANDROID_IRONSOURCE_ACTION_STARTED);
            CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);
        }

        @Override
        public void onRewardedVideoAdClosed()
        {
            // Invoked when the ad closes
            if (mbRewarded)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("action", ANDROID_IRONSOURCE_ACTION_FINISHED);
                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putInt("action", ANDROID_IRONSOURCE_ACTION_FAILED);
                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);

            }

            // In manual load mode, mark everything unavailable and load the next ad
            if (mbTestUser)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("action", ANDROID_IRONSOURCE_REWARDED_AD_AVAILABILITY_CHANGE);
                bundle.putBoolean("available", false);
                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);
                for (String str : mPlacementNames)
                {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("action", ANDROID_IRONSOURCE_PLACEMENT_AVAILABLE);
                    bundle2.putBoolean("available", false);
                    bundle2.putString("placement", str);
                    CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle2);
                }
                loadVideo();
            }
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available)
        {
            // Indicates that the availability of a rewarded video has been changed
            Bundle bundle = new Bundle();
            bundle.putInt("action", ANDROID_IRONSOURCE_REWARDED_AD_AVAILABILITY_CHANGE);
            bundle.putBoolean("available", available);
            CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);

            for (String str : mPlacementNames)
            {
                getPlacementAvailable(str);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onRewardedVideoAdEnded()
        {
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement)
        {
            // The user completed to watch the video, and should be rewarded.
            // The placement parameter will include the reward data.
            Bundle bundle = new Bundle();
            // A null placement is reported as a failure and leaves mbRewarded false, so the close
            // that follows also reports a failure.
            if (placement == null)
            {
                bundle.putInt("action", ANDROID_IRONSOURCE_ACTION_FAILED);
                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);
            }
            else
            {
                mbRewarded = true;
                // The REWARD bundle uses its own keys ("success", "placementName", "rewardName",
                // "amount") rather than the "placement" key of the availability bundles.
                bundle.putInt("action", ANDROID_IRONSOURCE_ACTION_REWARD);
                bundle.putBoolean("success", true);
                bundle.putString("placementName", placement.getPlacementName());
                bundle.putString("rewardName", placement.getRewardName());
                bundle.putInt("amount", placement.getRewardAmount());
                
                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error)
        {
            // The rewarded video ad was failed to show.
            Bundle bundle = new Bundle();
            // A show failure reports ACTION_FAILED without touching mbRewarded or the availability
            // state.
            bundle.putInt("action", ANDROID_IRONSOURCE_ACTION_FAILED);
            CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_IRONSOURCE, bundle);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement)
        {
        }
	}; // RewardedVideoListener - ironSource
	
}
