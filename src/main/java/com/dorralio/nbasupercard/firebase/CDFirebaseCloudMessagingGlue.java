/*
 * Asks Firebase Messaging for the current registration token when onCreate runs and hands it to
 * native code under code 67, the same code that onNewToken in CDFCMService uses. The activity is
 * kept in a static field.
 */
package com.dorralio.nbasupercard.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorralio.nbasupercard.CDAndroidNativeCalls;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class CDFirebaseCloudMessagingGlue extends FirebaseMessagingService {

    private static final boolean DEBUG = false;
    private final String TAG = "CDAndroidJavaUtils";
    private static Activity mActivity;

    public void onCreate(Activity activity, Bundle savedInstanceState) {

        mActivity = activity;

        // Listener for getToken
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();

                if (token != null && !token.isEmpty()) {
                    CDAndroidNativeCalls.deliverString(67, token);
                }
            }
        });
    }
}
