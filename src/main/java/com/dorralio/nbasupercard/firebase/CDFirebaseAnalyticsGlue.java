/*
 * Forwards game events to Firebase Analytics through an instance obtained in onCreate. Until
 * onCreate runs with an activity that has an intent, mFirebaseAnalytics stays null and trackEvent
 * and trackPurchase only log. The lifecycle and session methods only write debug logs, and debug
 * logging is on here.
 */
package com.dorralio.nbasupercard.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CDFirebaseAnalyticsGlue {

    private static final boolean DEBUG = true;
    private static final String TAG = CDFirebaseAnalyticsGlue.class.getSimpleName();
    private Activity mActivity;
    /**
     * Null until onCreate sets it; every tracking call checks it first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public void onCreate(Activity activity, Bundle savedInstanceState) {

        if (DEBUG)
            Log.d(TAG, "onCreate()");

        mActivity = activity;

        // The analytics instance is fetched only when the activity has an intent.
        if (mActivity.getIntent() != null) {
            if (DEBUG)
                Log.d(TAG, "onCreate() with new intent: " + mActivity.getIntent().toString());
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);

        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (DEBUG)
            Log.d(TAG, "onNewIntent() Intent: " + activity.getIntent().toString());
    }

    /**
     * A null bundle logs the event with no parameters.
     */
    public void trackEvent(String eventname, Bundle eventbundle) {
        if (eventbundle != null) {
            if (DEBUG)
                Log.d(TAG, "trackEvent(" + eventname + ", " + eventbundle.toString() + ")");
        } else {
            if (DEBUG)
                Log.d(TAG, "trackEvent(" + eventname + ", null)");
        }

        if (mFirebaseAnalytics!=null) {
            if (eventbundle != null) {
                mFirebaseAnalytics.logEvent(eventname, eventbundle);
            } else {
                mFirebaseAnalytics.logEvent(eventname, null);
            }
        }
    }

    /**
     * The logged purchase carries only the currency USD and the given value, so 4.99 becomes
     * purchase {currency: USD, value: 4.99}.
     */
    public void trackPurchase(double value, Bundle eventbundle) {
        if (eventbundle != null) {
            if (DEBUG)
                Log.d(TAG, "trackPurchase(" + value + ", " + eventbundle.toString() + ")");
        } else {
            if (DEBUG)
                Log.d(TAG, "trackPurchase(" + value + ", null)");
        }

        Bundle ecommercebundle = new Bundle();
        ecommercebundle.putString("currency", "USD");
        ecommercebundle.putDouble("value", value);

        if (mFirebaseAnalytics!=null) {
            mFirebaseAnalytics.logEvent("purchase", ecommercebundle);
        }
    }

    public void onPause() {
        if (DEBUG)
            Log.d(TAG, "onPause()");
    }

    public void onResume() {
        if (DEBUG)
            Log.d(TAG, "onResume()");
    }

    public void onStart(Activity activity) {
        if (DEBUG)
            Log.d(TAG, "onStart()");
    }

    public void onStop() {
        if (DEBUG)
            Log.d(TAG, "onStop()");
    }

    public void startSession(String sessionName) {
        if (DEBUG)
            Log.d(TAG, "startSession(\"" + sessionName + "\")");
    }


}
