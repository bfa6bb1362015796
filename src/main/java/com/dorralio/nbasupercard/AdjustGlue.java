/*
 * Bridges the Adjust SDK to the game's native layer. onCreate must run first: it stores the
 * activity and builds an AdjustConfig with an environment, an app secret when the first secret
 * part is non-zero, and an attribution listener. It then starts the SDK and forwards the launch
 * intent's data, while onNewIntent, onResume and onPause forward later intents and lifecycle.
 * Attribution reaches SendAdjustAttributionForMixpanel from that listener or from polling in
 * isGetAttributionExist, and is flattened into a Bundle of eight strings for
 * CDAndroidNativeCalls.deliverBundle. The per-instance flag m_isAttributionDataSet and the static
 * retry counter decide whether a send happens.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;

public class AdjustGlue 
{
    private static final String TAG = "AdjustGlue";
    private static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Set only in onCreate, which reads it to build the config and to get the launch intent, so
     * onCreate must run before anything that uses it.
     */
    private Activity mActivity;

    /**
     * Becomes true only after a non-null attribution has been sent, which turns later
     * SendAdjustAttributionForMixpanel calls into no-ops until the attribution listener clears it
     * again.
     */
    private boolean m_isAttributionDataSet = false;
    
    /**
     * Static, so it is shared by every instance of this class; it counts polls that found no
     * attribution, and a send is allowed only while it is at most 10.
     */
    private static int m_iRetryCount = 0;

    /**
     * Stands in for any attribution field that is an empty string, and for every field when the
     * attribution itself is null.
     */
    private static final String DEFAULT_ATTRIBUTION_STRING = "Undefined";

    /**
     * Sends only while nothing has been sent yet and the retry count is 10 or less. A null
     * attribution still delivers a Bundle with every key set to the default and leaves the flag
     * false, so a later call can send real data. With a non-null attribution, each empty field
     * becomes the default, while a null field passes through as null because "".equals(null) is
     * false.
     */
    public void SendAdjustAttributionForMixpanel(AdjustAttribution adjustAttribution)
    {
        if (!m_isAttributionDataSet && m_iRetryCount <= 10) {

            Bundle mixpanelPeople = new Bundle();

            String Adjust_Adgroup = DEFAULT_ATTRIBUTION_STRING;
            String Adjust_Creative = DEFAULT_ATTRIBUTION_STRING;
            String Adjust_Campaign = DEFAULT_ATTRIBUTION_STRING;
            String Adjust_Network = DEFAULT_ATTRIBUTION_STRING;
            String Adjust_ClickLabel = DEFAULT_ATTRIBUTION_STRING;
            String Adjust_TrackerName = DEFAULT_ATTRIBUTION_STRING;
            String Adjust_TrackerToken = DEFAULT_ATTRIBUTION_STRING;
            // The adid keeps this default when the attribution is null, because the else branch
            // below does not assign it.
            String Adjust_adid = DEFAULT_ATTRIBUTION_STRING;

            if (adjustAttribution != null)
            {
                Adjust_Adgroup = "".equals(adjustAttribution.adgroup) ? DEFAULT_ATTRIBUTION_STRING : adjustAttribution.adgroup;
                Adjust_Creative = "".equals(adjustAttribution.creative) ? DEFAULT_ATTRIBUTION_STRING : adjustAttribution.creative;
                Adjust_Campaign = "".equals(adjustAttribution.campaign) ? DEFAULT_ATTRIBUTION_STRING : adjustAttribution.campaign;
                Adjust_Network = "".equals(adjustAttribution.network) ? DEFAULT_ATTRIBUTION_STRING : adjustAttribution.network;
                Adjust_ClickLabel = "".equals(adjustAttribution.clickLabel) ? DEFAULT_ATTRIBUTION_STRING : adjustAttribution.clickLabel;
                Adjust_TrackerName = "".equals(adjustAttribution.trackerName) ? DEFAULT_ATTRIBUTION_STRING : adjustAttribution.trackerName;
                Adjust_TrackerToken = "".equals(adjustAttribution.trackerToken) ? DEFAULT_ATTRIBUTION_STRING : adjustAttribution.trackerToken;
                Adjust_adid = "".equals(adjustAttribution.adid) ? DEFAULT_ATTRIBUTION_STRING : adjustAttribution.adid;

                // save out the fact we set it so know when to check the adjust api once its ready
                m_isAttributionDataSet = true;

                // A successful send clears the poll count, so a later reset of the flag starts
                // again with the full allowance.
                m_iRetryCount = 0;
            }
            else {
                Adjust_Adgroup = DEFAULT_ATTRIBUTION_STRING;
                Adjust_Creative = DEFAULT_ATTRIBUTION_STRING;
                Adjust_Campaign = DEFAULT_ATTRIBUTION_STRING;
                Adjust_Network = DEFAULT_ATTRIBUTION_STRING;
                Adjust_ClickLabel = DEFAULT_ATTRIBUTION_STRING;
                Adjust_TrackerName = DEFAULT_ATTRIBUTION_STRING;
                Adjust_TrackerToken = DEFAULT_ATTRIBUTION_STRING;
            }

            // Adjust Attribution Data
            mixpanelPeople.putString("Adjust Adgroup", Adjust_Adgroup);
            mixpanelPeople.putString("Adjust Creative", Adjust_Creative);
            mixpanelPeople.putString("Adjust Campaign", Adjust_Campaign);
            mixpanelPeople.putString("Adjust Network", Adjust_Network);
            mixpanelPeople.putString("Adjust ClickLabel", Adjust_ClickLabel);
            mixpanelPeople.putString("Adjust TrackerName", Adjust_TrackerName);
            mixpanelPeople.putString("Adjust TrackerToken", Adjust_TrackerToken);
            mixpanelPeople.putString("Adjust adid", Adjust_adid);

            // Process id 65 tells the native side that this Bundle holds Adjust attribution.
            CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_ADJUST_ATTRIBUTION, mixpanelPeople);
        }
    }

    /**
     * Revenue is attached only when the currency is non-empty. For example, ("id", 4.99, "")
     * tracks the event with no revenue, and the 4.99 is ignored.
     */
    public void event(String event_id, double dollars, String currency)
    {
        AdjustEvent adjustEvent = new AdjustEvent(event_id);

        if (currency != null && currency.length() > 0)
            adjustEvent.setRevenue(dollars, currency);

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Returns true at once when attribution was already sent. Otherwise it asks the SDK: a
     * non-null answer resets the counter and sends it, which sets the flag, and a null answer adds
     * one to the counter. After 11 null polls in a row the counter is 11, and any direct send call
     * is skipped until something resets it.
     */
    public boolean isGetAttributionExist()
    {
        if (m_isAttributionDataSet)
            return true;
        else
        {
            // we need to grab attributiondata
            if (Adjust.getAttribution() != null)
            {
                m_iRetryCount = 0;
                // call our delegate method where we store our data, etc
                SendAdjustAttributionForMixpanel(Adjust.getAttribution());

                // we have data we know we now have data
                return true;
            }
            else
            {
                m_iRetryCount++;
                // not availabe yet
                return false;
            }
        }
    }

    /**
     * The four extra secret parts are passed only when _secret is non-zero; they are never checked
     * on their own.
     */
    public void onCreate(Activity inActivity, Bundle savedInstanceState, String _AppToken, boolean _IsSandboxEnvironment, long _secret, long _secret1, long _secret2, long _secret3, long _secret4)
    {
        String environment;

        this.mActivity = inActivity;

        if (_IsSandboxEnvironment)
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        else
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this.mActivity, _AppToken, environment);

        // only set if we have a non-zero secret
        if (_secret != 0)
            config.setAppSecret(_secret, _secret1, _secret2, _secret3, _secret4);

        // set our delegate for the OnAttributionChangedListener callback
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            // Clearing the flag and the counter before the send lets the guard in
            // SendAdjustAttributionForMixpanel pass, so each attribution change is delivered again
            // even after an earlier one.
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                // reset so we pick up the latest attribution info
                m_isAttributionDataSet = false;

                m_iRetryCount = 0;

                // call our delegate method where we store our data, etc
                SendAdjustAttributionForMixpanel(adjustAttribution);
            }
        });

        // Called after the secret and listener are set on the config, so the SDK starts with both.
        Adjust.onCreate(config);

        // Hands the launch intent's data URI, which may be null, to the SDK so a link that opened
        // the activity is seen.
        Adjust.appWillOpenUrl(this.mActivity.getIntent().getData(), this.mActivity);
    }

    public void onNewIntent(Activity inActivity, Intent intent)
    {
        // Covers links delivered to an activity that is already running, which do not pass through
        // onCreate.
        Adjust.appWillOpenUrl(intent.getData(), inActivity);
    }

    public void onResume()
    {
        Adjust.onResume();
    }

    public void onPause()
    {
        Adjust.onPause();
    }
}
