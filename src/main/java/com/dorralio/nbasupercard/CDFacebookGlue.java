/*
 * Bridges the Facebook Android SDK to the rest of the program, covering login, extra permission
 * requests, Graph API requests, app event logging, the friend finder dialog and deferred app
 * links. Most results go back through CDAndroidNativeCalls.deliverString or deliverBoolean with a
 * delivery constant; only request, hasPermission, isSessionValid and logout return their answer
 * directly. onCreate has to run first: it stores the activity, creates the one callback manager
 * that both the login and friend finder callbacks register with, and starts token tracking. The
 * host must also forward onActivityResult, or none of those callbacks fire.
 * mRequestedNewPermissions is shared between requestPermissions and the login callback, so a
 * permission result is reported only for a login that follows a permission request.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public class CDFacebookGlue {
    private static final boolean DEBUG = false;
    private static final String TAG = CDFacebookGlue.class.getSimpleName();


    /**
     * Sets the fields the other methods read (mActivity, mCallbackManager, mFriendFinderDialog,
     * mAccessTokenTracker), so it has to run before them; onDestroy stops the tracker started
     * here.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, String facebookAppName)
    {
        mActivity = activity;
        // Fires whenever the SDK's current token changes, including a change to null on logout. A
        // null token is sent as an empty string and the success flag is sent as true in both
        // cases, so the receiver must look at the token string to tell a login from a logout.
        mAccessTokenTracker = new AccessTokenTracker()
        {
             @Override
             public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
             {
                 if (currentAccessToken != null)
                     CDAndroidNativeCalls.deliverString(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_ACCESS_TOKEN, currentAccessToken.getToken());
                 else
                     CDAndroidNativeCalls.deliverString(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_ACCESS_TOKEN, "");
                 CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_SUCCESS, true);
             }
        };
        mAccessTokenTracker.startTracking();

        // One manager is shared by the login and friend finder callbacks; results reach it only
        // through onActivityResult below.
        mCallbackManager = CallbackManager.Factory.create();
        CDFacebookPickFriendsActivity.setFacebookGlue(this);
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.clearLoggingBehaviors();

        LoginManager loginManager = LoginManager.getInstance();
        FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {

                    @Override
                    public void onCancel()
                    {
                        // A plain login that is cancelled delivers nothing; only a pending
                        // permission request gets a false result.
                        if (mRequestedNewPermissions) {

                            CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_PERMISSION_RESULT, false);
                            mRequestedNewPermissions = false;
                        }
                    }

                    @Override
                    public void onError(FacebookException e)
                    {
                        // The error message is delivered on every login error, whether or not a
                        // permission request was pending.
                        CDAndroidNativeCalls.deliverString(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_ERROR_MSG, e.getMessage());

                        if (mRequestedNewPermissions) {

                            CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_PERMISSION_RESULT, false);
                            mRequestedNewPermissions = false;
                        }
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        // Reads the SDK's current token rather than loginResult; if it is null,
                        // only the permission result below can be sent.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        if (accessToken != null) {
                            CDAndroidNativeCalls.deliverString(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_ACCESS_TOKEN, accessToken.getToken());
                            CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_SUCCESS, true);
                        }

                        if (mRequestedNewPermissions) {

                            CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_PERMISSION_RESULT, true);
                            // Clearing the flag stops a later, unrelated login from reporting a
                            // permission result.
                            mRequestedNewPermissions = false;
                        }
                    }
                };

        loginManager.registerCallback(mCallbackManager, loginCallback);

        mFriendFinderDialog = new FriendFinderDialog(mActivity);
        FacebookCallback<FriendFinderDialog.Result> friendFinderCallback = new FacebookCallback<FriendFinderDialog.Result>() {
            @Override
            public void onCancel() {
                Log.i("GameStudio", "GameRequestDialog() Cancelled");
                CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_JOIN_CANCELED, true);
            }

            @Override
            public void onError(FacebookException error) {
                // Errors are only logged, so the caller gets neither the cancelled nor the success
                // signal for this dialog.
                Log.e("GameStudio", "FriendFinderDialog() error!" + error.getMessage());
            }

            @Override
            public void onSuccess(FriendFinderDialog.Result notUsed) {
                Log.e("GameStudio", "FriendFinderDialog() is closed");
                CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_JOIN_SUCCESS, true);
            }
        };

        mFriendFinderDialog.registerCallback(mCallbackManager, friendFinderCallback);

        // The deferred app link is fetched every time onCreate runs.
        FacebookDeferredAppLink();
    }

    /**
     * The fetch is asynchronous; the handler runs when the SDK has an answer, and a null result
     * delivers nothing.
     */
    public void FacebookDeferredAppLink()
    {
        Context context = mActivity.getApplicationContext();
        AppLinkData.CompletionHandler handler = new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData data) {
                if (data != null) {
                    Uri targetUri = data.getTargetUri();

                    if (targetUri.toString().indexOf("cd2k") == 0) {
                        String query = targetUri.getQuery();

                        // A link without a query string is ignored, so only links that carry a
                        // query reach the deep-link channel.
                        if (query != null) {
                            query = Uri.decode(query);
                            Log.i(TAG, "Incoming deep link query from facebook: " + query);
                            CDAndroidNativeCalls.deliverString(CDAndroidNativeCalls.ANDROID_DELIVER_GENERAL_DEEP_LINKING, query);
                        }
                    }
                }


            }
        };

        AppLinkData.fetchDeferredAppLinkData(context, handler);
    }

    public void onDestroy()
    {
        mAccessTokenTracker.stopTracking();
    }


    public void onActivityResult(Activity activity, int requestCode, int result, Intent data)
    {
        // Only Facebook request codes are handled; any other code returns without doing anything,
        // so the host activity must handle its own results.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) // facebook transaction
        {
            mCallbackManager.onActivityResult(requestCode, result, data);
            return;
        }
    }

    private Activity mActivity = null;

    private CallbackManager mCallbackManager = null;
    private AccessTokenTracker mAccessTokenTracker = null;

    private FriendFinderDialog mFriendFinderDialog = null;

    public void onStart()
    {
    }


    public void onSaveInstanceState(Bundle outState)
    {

    }

    public void onPause()
    {
    }


    public void onResume()
    {

    }

    public void onStop()
    {
        // Sends queued app events when the activity stops, instead of waiting for the SDK's own
        // flush.
        AppEventsLogger.flush();
    }



//*************** High Level Interfaces ********************************

/**	Start the Facebook login to gain authorization for facebook calls.
 *
 *  With justCheck set, only reports whether the current access token is valid.
 *
 */
    public void authorize(boolean justCheck)
    {
        LoginManager man = LoginManager.getInstance();
        // Either path needs the login manager; without it only an error message is delivered.
        if (man != null) {
            if (justCheck)
            {
                AccessToken data = AccessToken.getCurrentAccessToken();
                // A valid, unexpired token sends the token and then the success flag. Otherwise
                // only an error message is sent, and no false success flag follows.
                if (data != null && !data.isExpired()) {
                    //deliverString 1 sends the access token
                    CDAndroidNativeCalls.deliverString(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_ACCESS_TOKEN, AccessToken.getCurrentAccessToken().getToken());
                    CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_SUCCESS, true);
                }
                else
                {
                    CDAndroidNativeCalls.deliverString(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_ERROR_MSG, "Silent login, token is null or expired");
                }
            }
            else {
                // Asks only for public_profile; the outcome arrives later through the login
                // callback registered in onCreate.
                man.logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
            }
        }
        else {
            CDAndroidNativeCalls.deliverString(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_ERROR_MSG, "LoginManager is null");
        }
    }

    /**
     * Set by requestPermissions and cleared by each login callback after it delivers the
     * permission result.
     */
    private boolean mRequestedNewPermissions = false;


/**
 * Requests additional permissions.  Arg 1 is the permissions, Arg 2 selects publish permissions.
 */
    public void requestPermissions(final String[] permissions, final boolean publish)
    {
        // Set before the login is posted to the UI thread, so the callback that follows sees it.
        mRequestedNewPermissions = true;
        // Copies the elements into a new list, so later changes to the caller's array do not reach
        // the posted runnable.
        final List<String> newPermissions = new ArrayList<String>(Arrays.asList(permissions));
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                // In publish mode, a read permission makes the login manager throw a
                // FacebookException on the UI thread, and no request is made.
                if (publish) {
                    LoginManager.getInstance().logInWithPublishPermissions(mActivity, newPermissions);
                }
                else {
                    LoginManager.getInstance().logInWithReadPermissions(mActivity, newPermissions);
                }
            }
        });

    }

/**
 * Runs a graph request.  Arg 1 is graph path.
 */
    public String request(String graph_path)
    {
        // Returns an empty string when there is no valid token; otherwise the raw response on
        // success or the error's message. The call waits for the response.
        String result = "";
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired())
        {
            GraphRequest graph_request = GraphRequest.newGraphPathRequest(token, graph_path, null);

            GraphResponse response = graph_request.executeAndWait();
            FacebookRequestError facebookErrorResponse = response.getError();
            if (facebookErrorResponse == null)
            {
                // A raw success response and an error message come back in the same string, so the
                // caller must parse the text to tell them apart.
                result = response.getRawResponse();
            }
            else
            {
                result = facebookErrorResponse.getErrorMessage();
            }
        }

        return result;
    }

/**
 * Runs a graph request.  Arg 1 is graph path,  Arg 2 is a bundle with arg options
 */
    public String request(String graph_path, Bundle parameters, String http_method, byte[] picture_bits)
    {
        String result = "";
        // The picture is decoded into a Bitmap and added as the "picture" parameter. Bytes that do
        // not decode are dropped silently, and parameters must be non-null whenever bytes are
        // given.
        if (picture_bits != null)
            if (picture_bits.length > 0)
            {
                Bitmap bitmap = BitmapFactory.decodeByteArray(picture_bits, 0, picture_bits.length);
                if (bitmap != null)
                    parameters.putParcelable("picture", bitmap);
            }

        HttpMethod method = null;
        // The match ignores case, so "post" selects POST. Any other string, such as "PUT", leaves
        // method null and it goes to the GraphRequest as null.
        if (http_method.compareToIgnoreCase("GET") == 0)
            method = HttpMethod.GET;
        else if (http_method.compareToIgnoreCase("POST") == 0)
            method = HttpMethod.POST;
        else if (http_method.compareToIgnoreCase("DELETE") == 0)
            method = HttpMethod.DELETE;

        AccessToken token = AccessToken.getCurrentAccessToken();
        // With no valid token the request is never sent and the empty string is returned.
        if (token != null && !token.isExpired())
        {
            GraphRequest graph_request = new GraphRequest(token, graph_path, parameters, method);

            GraphResponse response = graph_request.executeAndWait();
            FacebookRequestError facebookErrorResponse = response.getError();
            if (facebookErrorResponse == null)
            {
                result = response.getRawResponse();
            }
            else
            {
                result = facebookErrorResponse.getErrorMessage();
            }
        }

        return result;
    }

    /**
     * Stays null until newLogger runs; until then logEvent and logPurchase do nothing.
     */
    private AppEventsLogger mAppEventsLogger = null;

    public void newLogger()
    {
        mAppEventsLogger = AppEventsLogger.newLogger(mActivity);
    }


    public void logEvent(String event, Bundle parameters)
    {
        if (mAppEventsLogger != null)
        {
            if (parameters != null)
            {
                mAppEventsLogger.logEvent(event, parameters);
            }
            else {
                mAppEventsLogger.logEvent(event);
            }
        }
    }

    public void logPurchase(double amount, Bundle parameters)
    {
        if (mAppEventsLogger != null)
        {
            // Every purchase is logged in USD, whatever the device locale.
            Currency currency_obj = Currency.getInstance("USD");
            // new BigDecimal(double) keeps the double's exact binary value, so an amount of 0.99
            // is passed as a value slightly below 0.99.
            BigDecimal dollarAmount = new BigDecimal(amount);
            if (parameters != null)
            {
                mAppEventsLogger.logPurchase(dollarAmount, currency_obj, parameters);
            }
            else
            {
                mAppEventsLogger.logPurchase(dollarAmount, currency_obj);
            }
        }
    }


/**
 * Checks whether the current access token holds the given permission.
 */
    public boolean hasPermission(String permission)
    {
        boolean found_permission = false;
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired())
        {
            // Case-insensitive match against the token's permissions; a missing or expired token
            // always yields false.
            for (String item : token.getPermissions())
            {
                if (item.compareToIgnoreCase(permission) == 0)
                    found_permission = true;
            }
        }

        return found_permission;
    }

    /**
     * Uses the same non-null, unexpired test as request and hasPermission; no network call is
     * made.
     */
    public boolean isSessionValid()
    {
        boolean valid = false;
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired())
        {
            valid = true;
        }
        return valid;
    }

    /**
     * The dialog throws if the token is missing or expired. Otherwise channel 29 is signalled after
     * the launch attempt, even when no activity was found and only an error was logged.
     */
    public void openFriendPicker()
    {
        mFriendFinderDialog.show();

        // Sent as soon as show() returns. The dialog's own outcome arrives later through the
        // friend finder callback as a join signal.
        CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_FACEBOOK_PICK_FRIENDS_RESULT, true);
    }


    public void joinRequestDialog(final String message, final String requestID, final String JoinToken)
    {
        new Bundle();

        mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
    }


    /**
     * Returns the string "true" or "false" rather than a boolean; "false" only when
     * LoginManager.getInstance() returns null.
     */
    public String logout()
    {
        String logoutResult = "false";
        LoginManager man = LoginManager.getInstance();
        if (man != null)
        {
            // logOut clears the current token, which triggers the tracker from onCreate, and that
            // tracker delivers an empty token string.
            man.logOut();
            logoutResult = "true";
        }
        return logoutResult;
    }
}
