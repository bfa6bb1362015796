/*
 * Wraps Firebase Crashlytics: InitializeCrashlytics turns collection on and sets a static flag,
 * and the custom key, log and user id methods do nothing until that flag is set. Because the flag
 * is static, one initialization covers every instance.
 */
package com.dorralio.nbasupercard.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CDFirebaseCrashlyticsGlue {

    private static final boolean DEBUG = false;
    private final String TAG = CDFirebaseCrashlyticsGlue.class.getSimpleName();
    private static Activity mActivity;
    /**
     * False until InitializeCrashlytics runs, and nothing here sets it back afterwards.
     */
    private static boolean IsCrashlyticsInitialized;

    /**
     * Calls made before InitializeCrashlytics are dropped, not queued.
     */
    public void AddCustomKey(String TheKey, String TheValue) {

        if (IsCrashlyticsInitialized == true) {
            FirebaseCrashlytics.getInstance().setCustomKey(TheKey, TheValue);
        }
    }

    public void AddToLogBuffer(String TheMessage) {

        if (IsCrashlyticsInitialized == true) {
            FirebaseCrashlytics.getInstance().log(TheMessage);
        }
    }

    public void InitializeCrashlytics() {

        // Enable Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        IsCrashlyticsInitialized = true;
    }

    public void SetCrashlyticsUserIdentifier(String TheUserIdentifier) {

        // A user identifier that is associated with the crash report.
        // An identifier that uniquely identifies a user in your own identification scheme.
        if (IsCrashlyticsInitialized == true) {
            FirebaseCrashlytics.getInstance().setUserId(TheUserIdentifier);
        }
    }


    public void onCreate(Activity activity, Bundle savedInstanceState) {

        mActivity = activity;

    }
}
