package com.dorralio.nbasupercard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultRegistry;

import com.facebook.FacebookException;
import com.facebook.appevents.h_2;
import com.facebook.appevents.j_2;
import com.facebook.applinks.a_2;
import com.facebook.c_2;
import com.facebook.internal.c0_2;
import com.facebook.internal.d_2;
import com.facebook.internal.e0_2;
import com.facebook.internal.i_2;
import com.facebook.internal.w_2;
import com.facebook.login.q_2;
import com.facebook.login.u_2;
import com.facebook.login.x_2;
import com.facebook.login.z_2;

import f.r_2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import v1.f_2;
import v1.g_2;
import v1.k_2;
import v1.l_2;
import v1.m_2;
import v1.n_2;
import v1.p_2;
import v1.v_2;

import y.e_2;

public class CDFacebookGlue {
    private static final boolean DEBUG = false;
    private static final String TAG = CDFacebookGlue.class.getSimpleName();


    /**
     * Must run before any other method here, since every other method uses mActivity,
     * mCallbackManager or the tracker set up here.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, String facebookAppName)
    {
        mActivity = activity;
        mAccessTokenTracker = new f_2()
        {
             @Override
             public void onCurrentAccessTokenChanged(v1.a_2 oldAccessToken, v1.a_2 currentAccessToken)
             {
                 // A cleared token is sent as an empty string on channel 1, and channel 3 is
                 // always signalled, so the native side sees both login and logout.
                 if (currentAccessToken != null)
                     CDAndroidNativeCalls.deliverString(1, currentAccessToken.f);
                 else
                     CDAndroidNativeCalls.deliverString(1, "");
                 CDAndroidNativeCalls.deliverBoolean(3, true);
             }
        };
        mAccessTokenTracker.startTracking();

        mCallbackManager = new d_2();
        CDFacebookPickFriendsActivity.setFacebookGlue(this);
        n_2.h_3 = false;

        synchronized (n_2.a) {
            n_2.a.clear();
        }

        x_2 loginManager = x_2.a();
        k_2 loginCallbackManager = mCallbackManager;
        l_2<z_2> loginCallback = new l_2<z_2>() {

                    @Override
                    public void onCancel()
                    {
                        // Channel 28 reports only on requests started by requestPermissions; the
                        // flag is reset so a later plain login does not report there.
                        if (mRequestedNewPermissions) {

                            CDAndroidNativeCalls.deliverBoolean(28, false);
                            mRequestedNewPermissions = false;
                        }
                    }

                    @Override
                    public void onError(FacebookException e)
                    {
                        // The error text goes out on channel 6 whether or not a permission request
                        // is pending.
                        CDAndroidNativeCalls.deliverString(6, e.getMessage());

                        if (mRequestedNewPermissions) {

                            CDAndroidNativeCalls.deliverBoolean(28, false);
                            mRequestedNewPermissions = false;
                        }
                    }

                    @Override
                    public void onSuccess(z_2 loginResult)
                    {
                        // Reads the current token rather than loginResult; if none is set,
                        // channels 1 and 3 get nothing.
                        v1.a_2 accessToken = v1.a_2.a();
                        if (accessToken != null) {
                            CDAndroidNativeCalls.deliverString(1, accessToken.f);
                            CDAndroidNativeCalls.deliverBoolean(3, true);
                        }

                        if (mRequestedNewPermissions) {

                            CDAndroidNativeCalls.deliverBoolean(28, true);
                            mRequestedNewPermissions = false;
                        }
                    }
                };

        // Register the login callback with the callback manager under the login request code
        Objects.requireNonNull(loginManager);
        // Only the d_2 created above is accepted; any other manager type throws here.
        if (!(loginCallbackManager instanceof d_2)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        d_2 loginCallbackManagerImpl = (d_2) loginCallbackManager;
        int loginRequestCode = t.g_2.f(1);
        u_2 loginHandler = new u_2(loginManager, loginCallback);
        Objects.requireNonNull(loginCallbackManagerImpl);
        // Keyed by request code, so calling onCreate again replaces the previous login handler.
        loginCallbackManagerImpl.a.put(loginRequestCode, loginHandler);

        mFriendFinderDialog = new com.facebook.gamingservices.b_2(mActivity);
        k_2 callbackManager = mCallbackManager;
        l_2<com.facebook.gamingservices.b_2.a_2> _callback = new l_2<com.facebook.gamingservices.b_2.a_2>() {
            @Override
            public void onCancel() {
                Log.i("GameStudio", "GameRequestDialog() Cancelled");
                CDAndroidNativeCalls.deliverBoolean(8, true);
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("GameStudio", "FriendFinderDialog() error!" + error.getMessage());
            }

            @Override
            public void onSuccess(com.facebook.gamingservices.b_2.a_2 notUsed) {
                Log.e("GameStudio", "FriendFinderDialog() is closed");
                CDAndroidNativeCalls.deliverBoolean(7, true);
            }
        };

        com.facebook.gamingservices.b_2 dialog = mFriendFinderDialog;
        e_2.i(callbackManager, "callbackManager");
        if (!(callbackManager instanceof d_2)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        } else {
            // The dialog keeps its first callback manager; a different one later only logs a
            // warning.
            k_2 manager = dialog.c;
            if (manager == null) {
                dialog.c = callbackManager;
            } else if (manager != callbackManager) {
                Log.w("FacebookDialog", "You're registering a callback on a Facebook dialog with two different callback managers. It's almost wrong and may cause unexpected results. Only the first callback manager will be used for handling activity result with androidx.");
            }

            d_2 callbackManagerImpl = (d_2) callbackManager;
            dialog.d = _callback;
            final int requestCode = dialog.b;
            // Keyed by dialog.b, so onActivityResult can route the friend finder result through
            // mCallbackManager.
            callbackManagerImpl.a.put(requestCode, new com.facebook.gamingservices.a_2(dialog, _callback));
        }

        FacebookDeferredAppLink();
    }

    public void FacebookDeferredAppLink()
    {
        Context context = mActivity.getApplicationContext();
        com.facebook.applinks.b_2.a_2 handler = new com.facebook.applinks.b_2.a_2() {
            @Override
            public void onDeferredAppLinkDataFetched(com.facebook.applinks.b_2 data) {
                if (data != null) {
                    Uri arguments = data.a;

                    // Only links whose full string starts with "cd2k" are forwarded; a link
                    // without a query sends nothing on channel 69.
                    if (arguments.toString().indexOf("cd2k") == 0) {
                        String friendly = arguments.getQuery();

                        if (friendly != null) {
                            friendly = Uri.decode(friendly);
                            Log.i(TAG, "Incoming deep link query from facebook: " + friendly);
                            CDAndroidNativeCalls.deliverString(69, friendly);
                        }
                    }
                }


            }
        };

        int requestCodeOffset = com.facebook.applinks.b_2.d;
        e0_2.f(context, "context");
        e0_2.f(handler, "completionHandler");
        String appId = c0_2.s(context);
        e0_2.f(appId, "applicationId");
        // The lookup gets the application context, so the queued task does not hold the activity.
        Context applicationContext = context.getApplicationContext();
        Executor executor = n_2.d();
        executor.execute(new a_2(applicationContext, appId, handler));
    }

    public void onDestroy()
    {
        mAccessTokenTracker.stopTracking();
    }


    public void onActivityResult(Activity activity, int requestCode, int result, Intent data)
    {
        // Facebook request codes occupy a block of 100 starting at the SDK's offset
        boolean codeOK = requestCode >= n_2.j && requestCode < n_2.j + 100;

        // Results outside the Facebook block are ignored here.
        if (codeOK) // facebook transaction
        {
            mCallbackManager.onActivityResult(requestCode, result, data);
            return;
        }
    }

    private Activity mActivity = null;

    private k_2 mCallbackManager = null;
    private f_2 mAccessTokenTracker = null;

    private com.facebook.gamingservices.b_2 mFriendFinderDialog = null;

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
        // Flush pending app events on the app events executor
        com.facebook.appevents.k_2.a_2 loggerCompanion = com.facebook.appevents.k_2.h;
        r_2 eventQueue = com.facebook.appevents.f_2.a;
        // The flush is skipped when n2.a_2.b flags the class; any throwable goes to n2.a_2.a
        // instead of reaching the caller.
        if (!n2.a_2.b(com.facebook.appevents.f_2.class)) {
            try {
                com.facebook.appevents.f_2.b.execute(h_2.b);
            } catch (Throwable e) {
                n2.a_2.a(e, com.facebook.appevents.f_2.class);
            }
        }
    }



//*************** High Level Interfaces ********************************

/**	Start the Facebook login to gain authorization for facebook calls.
 *
 *  With justCheck set, only reports whether the current access token is valid.
 *
 */
    public void authorize(boolean justCheck)
    {
        x_2 man = x_2.a();
        if (man != null) {
            // The check never opens the login UI: a valid token goes out on channels 1 and 3,
            // anything else as a message on channel 6.
            if (justCheck)
            {
                v1.a_2 data = v1.a_2.a();
                if (data != null && !data.c()) {
                    //deliverString 1 sends the access token
                    CDAndroidNativeCalls.deliverString(1, v1.a_2.a().f);
                    CDAndroidNativeCalls.deliverBoolean(3, true);
                }
                else
                {
                    CDAndroidNativeCalls.deliverString(6, "Silent login, token is null or expired");
                }
            }
            else {
                // An interactive login asks only for public_profile.
                man.e(mActivity, Arrays.asList("public_profile"));
            }
        }
        else {
            CDAndroidNativeCalls.deliverString(6, "LoginManager is null");
        }
    }

    private boolean mRequestedNewPermissions = false;


/**
 * Requests additional permissions.  Arg 1 is the permissions, Arg 2 selects publish permissions.
 */
    public void requestPermissions(final String[] _newPermissions, final boolean final_publish)
    {
        // Set before the UI-thread hop so the login callback reports the outcome on channel 28.
        mRequestedNewPermissions = true;
        // The ArrayList copy keeps later changes to the caller's array out of the queued request.
        final List<String> newPermissions = new ArrayList<String>(Arrays.asList(_newPermissions));
        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                if (final_publish) {
                    x_2 man = x_2.a();
                    Activity activity = mActivity;
                    Collection<String> permissions = newPermissions;
                    Objects.requireNonNull(man);
                    if (permissions != null) {
                        for (String permission : permissions) {
                            // In publish mode, every entry must pass x_2.b, otherwise a
                            // FacebookException is thrown on the UI thread and no request is made.
                            if (!x_2.b(permission)) {
                                throw new FacebookException(String.format("Cannot pass a read permission (%s) to a request for publish authorization", permission));
                            }
                        }
                    }
                    man.d(activity, new q_2(newPermissions));
                }
                else {
                    x_2.a().e(mActivity, newPermissions);
                }
            }
        });

    }

/**
 * Runs a graph request.  Arg 1 is graph path.
 */
    public String request(String graph_path)
    {
        // Returns an empty string when there is no valid token; otherwise response.c on success or
        // the error's j as text. The call waits for the response.
        String error_msg = "";
        v1.a_2 token = v1.a_2.a();
        if (token != null && !token.c())
        {
            p_2.c_2 arg_builder = p_2.n;
            p_2 graph_request = arg_builder.i(token, graph_path, null);

            v1.u_2 response = arg_builder.c(graph_request);
            m_2 facebookErrorResponse = response.e;
            if (facebookErrorResponse == null)
            {
                error_msg = response.c;
            }
            else
            {
                error_msg = facebookErrorResponse.j.toString();
            }
        }

        return error_msg;
    }

/**
 * Runs a graph request.  Arg 1 is graph path,  Arg 2 is a bundle with arg options
 */
    public String request(String graph_path, Bundle parameters, String http_method, byte[] picture_bits)
    {
        String error_msg = "";
        // Null, empty or undecodable picture bytes add nothing; a decoded bitmap needs a non-null
        // parameters bundle.
        if (picture_bits != null)
            if (picture_bits.length > 0)
            {
                Bitmap bitmap = BitmapFactory.decodeByteArray(picture_bits, 0, picture_bits.length);
                if (bitmap != null)
                    parameters.putParcelable("picture", bitmap);
            }

        // Verbs other than GET, POST or DELETE, in any case, leave method null.
        com.facebook.b_2 method = null;
        if (http_method.compareToIgnoreCase("GET") == 0)
            method = com.facebook.b_2.GET;
        else if (http_method.compareToIgnoreCase("POST") == 0)
            method = com.facebook.b_2.POST;
        else if (http_method.compareToIgnoreCase("DELETE") == 0)
            method = com.facebook.b_2.DELETE;

        v1.a_2 token = v1.a_2.a();
        if (token != null && !token.c())
        {
            p_2 graph_request = new p_2(token, graph_path, parameters, method, null, null, 48);

            v1.u_2 response = p_2.n.c(graph_request);
            m_2 facebookErrorResponse = response.e;
            if (facebookErrorResponse == null)
            {
                error_msg = response.c;
            }
            else
            {
                error_msg = facebookErrorResponse.j.toString();
            }
        }

        return error_msg;
    }

    private j_2 mAppEventsLogger = null;

    public void newLogger()
    {
        e_2.i(mActivity, "context");
        // logEvent and logPurchase do nothing until this has run.
        mAppEventsLogger = new j_2(mActivity, null, null, null);
    }


    public void logEvent(String event, Bundle parameters)
    {
        if (mAppEventsLogger != null)
        {
            com.facebook.appevents.k_2 logger;

            // Only the path without parameters checks n2.a_2.b first and catches throwables.
            if (parameters != null)
            {
                logger = mAppEventsLogger.a;
                logger.d(event, parameters);
            }
            else {
                logger = mAppEventsLogger.a;
                Objects.requireNonNull(logger);
                if (n2.a_2.b(logger)) {
                    return;
                }
                try {
                    logger.d(event, null);
                } catch (Throwable e) {
                    n2.a_2.a(e, logger);
                }
            }
        }
    }

    public void logPurchase(double amount, Bundle parameters)
    {
        if (mAppEventsLogger != null)
        {
            // The amount is always logged as USD.
            String currency = "USD";
            Currency currency_obj = Currency.getInstance(currency);
            com.facebook.appevents.k_2 logger;
            // new BigDecimal(double) keeps the exact binary value, so 0.99 becomes
            // 0.9899999999999999911182158029987476766109466552734375.
            BigDecimal dollarAmount = new BigDecimal(amount);
            if (parameters != null)
            {
                logger = mAppEventsLogger.a;
                logger.g(dollarAmount, currency_obj, parameters);
            }
            else
            {
                logger = mAppEventsLogger.a;
                Objects.requireNonNull(logger);
                if (n2.a_2.b(logger)) {
                    return;
                }
                try {
                    logger.g(dollarAmount, currency_obj, null);
                } catch (Throwable e) {
                    n2.a_2.a(e, logger);
                }
            }
        }
    }


/**
 * Checks whether the current access token holds the given permission.
 */
    public boolean hasPermission(String permission)
    {
        boolean found_permission = false;
        v1.a_2 token = v1.a_2.a();
        if (token != null && !token.c())
        {
            // Case-insensitive match against token.c; a missing or expired token always yields
            // false.
            for (String item : token.c)
            {
                if (item.compareToIgnoreCase(permission) == 0)
                    found_permission = true;
            }
        }

        return found_permission;
    }

    public boolean isSessionValid()
    {
        boolean valid = false;
        v1.a_2 token = v1.a_2.a();
        if (token != null && !token.c())
        {
            valid = true;
        }
        return valid;
    }

    /**
     * Throws if the token is missing or expired. Otherwise channel 29 is signalled after the
     * launch attempt, even when no activity was found and only an error was logged.
     */
    public void openFriendPicker()
    {
        com.facebook.gamingservices.b_2 dialog = mFriendFinderDialog;
        Objects.requireNonNull(dialog);
        String url = "https://fb.gg/me/friendfinder/";
        v1.a_2 accessToken = v1.a_2.a();
        if (accessToken != null && !accessToken.c()) {
            url = e.b_2.a(url, accessToken.i);
            Intent uriIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            int requestCode = dialog.b;
            String error = null;
            e_2.i(uriIntent, "intent");
            final Activity activity = dialog.a;
            if (activity != null) {
                // AndroidX activities go through the result registry, under a key built from the
                // request code, e.g. code 7 gives "facebook-dialog-request-7"; others use
                // startActivityForResult.
                if (activity instanceof androidx.activity.result.e_2) {
                    ActivityResultRegistry registry = ((androidx.activity.result.e_2) activity).getActivityResultRegistry();
                    k_2 callbackManager = dialog.c;
                    com.facebook.internal.h_2 callbackHolder = new com.facebook.internal.h_2();
                    String key = String.format("facebook-dialog-request-%d", Integer.valueOf(requestCode));
                    callbackHolder.a = registry.d(key, new com.facebook.internal.g_2(), new i_2(callbackManager, requestCode, callbackHolder));
                    callbackHolder.a.a(uriIntent, null);
                } else {
                    activity.startActivityForResult(uriIntent, requestCode);
                }
            } else {
                error = "Failed to find Activity or Fragment to startActivityForResult ";
            }

            if (error != null) {
                w_2.f.a(c_2.DEVELOPER_ERRORS, 6, com.facebook.gamingservices.b_2.class.getName(), error);
            }

        } else {
            throw new FacebookException("Attempted to open GamingServices FriendFinder with an invalid access token");
        }

        CDAndroidNativeCalls.deliverBoolean(29, true);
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
     * Returns the string "true" or "false" rather than a boolean; "false" only when x_2.a()
     * returns null.
     */
    public String logout()
    {
        String logoutResult = "false";
        x_2 man = x_2.a();
        if (man != null)
        {
            // Clears the current token, g_2 and the v_2 store, then disables express login in the
            // manager's preferences.
            v1.a_2.p.d(null);
            g_2.a(null);
            v_2.b_2 tokenStore = v_2.j;
            v_2.b_2.b(null);
            SharedPreferences.Editor editorX = man.a.edit();
            editorX.putBoolean("express_login_allowed", false);
            editorX.apply();
            logoutResult = "true";
        }
        return logoutResult;
    }
}
