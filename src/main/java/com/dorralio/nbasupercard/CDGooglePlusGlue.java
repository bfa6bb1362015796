/*
 * Connects an Android activity to Google Play Games sign-in, achievements and leaderboards, and
 * reports each outcome through CDAndroidNativeCalls deliver calls keyed by channel constants.
 * onCreate has to run first, because it stores the activity that most other methods use and loads
 * the persisted silent-login flag; initGlue then builds the sign-in client when Play Services is
 * available. signIn either tries a silent sign-in or launches the interactive sign-in screen,
 * whose result the host activity must forward to onActivityResult, and each successful path ends
 * in deliverPlayerInfo, which fetches the current Player and delivers it as a Bundle. The
 * silent-login flag is shared by onCreate, signIn and onActivityResult and is persisted in
 * SharedPreferences: a cancelled sign-in turns it off and an interactive request turns it back on.
 * Achievement and leaderboard calls act for the last signed-in account and report from
 * asynchronous Task listeners.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class CDGooglePlusGlue {
    /**
     * TAG is also the SharedPreferences file name and the prefix of the ALLOW_SILENT key, so
     * renaming it moves where the silent-login flag is stored and drops any value saved earlier.
     */
    private static final String TAG = "CDGooglePlusGlue";
    private static final boolean DEBUG = false;
    /**
     * The three request codes let onActivityResult tell which launched activity is reporting back,
     * so they must stay distinct from each other and from any other request codes the host
     * activity forwards here.
     */
    private static final int REQUEST_CODE_SIGN_IN = 26141;
    private static final int REQUEST_CODE_RESOLVE_ERR = 26142;
    private static final int REQUEST_CODE_GPLUS_INTENT = 26143;
    private static final String ALLOW_SILENT = TAG + "_GooglePlus_Silent";

    /**
     * Set in onCreate and null before it; isGooglePlayServicesAvailable is the only method that
     * checks it for null, so onCreate should run before the others.
     */
    private Activity mActivity = null;
    /**
     * Built only in initGlue when Play Services reports SUCCESS and null otherwise; signIn then
     * returns false, and onActivityResult skips its sign-in handling and silent retry.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Decides whether signIn(true) may try a silent sign-in. onCreate loads it, defaulting to
     * true; a cancelled sign-in or resolution clears it, and an interactive signIn(false) sets it
     * again. Each change is committed under ALLOW_SILENT so it survives a restart.
     */
    private boolean mAllowSilentLogins = true;

    public CDGooglePlusGlue() {
    }

    /**
     * A null player yields an empty Bundle rather than null, so the receiver always gets an
     * object. For a non-null player, displayName, playerId, hasIconImage and hasHiResImage are
     * always present, and each image URL key appears only when its flag is true.
     */
    private Bundle bundlePlayerInfo(Player currentPlayer) {
        Bundle playerInfo = new Bundle();

        if (currentPlayer != null && DEBUG) {
            Log.d(TAG, "Player ID: " + currentPlayer.getPlayerId());
            Log.d(TAG, "Player Display Name: " + currentPlayer.getDisplayName());
            // The SDK will determine the best URI to return based on the image’s aspect ratio.
            Log.d(TAG, "Player Avatar: " + currentPlayer.getIconImageUri().toString());
            Log.d(TAG, "Player Hi-res Avatar: " + currentPlayer.getHiResImageUri().toString());
        }

        // Receivers should test hasIconImage or hasHiResImage before reading the URL keys, because
        // a missing image leaves its key out of the Bundle.
        if (currentPlayer != null) {
            playerInfo.putString("displayName", currentPlayer.getDisplayName());
            playerInfo.putString("playerId", currentPlayer.getPlayerId());
            playerInfo.putBoolean("hasIconImage", currentPlayer.hasIconImage());
            if ( currentPlayer.hasIconImage() ) {
                playerInfo.putString("iconImageURL", currentPlayer.getIconImageUri().toString());
            }
            playerInfo.putBoolean("hasHiResImage", currentPlayer.hasHiResImage());
            if ( currentPlayer.hasHiResImage() ) {
                playerInfo.putString("hiResImageURL", currentPlayer.getHiResImageUri().toString());
            }
        }

        return playerInfo;
    }

    /**
     * Final step of every successful sign-in path: interactive, immediate silent and delayed
     * silent. Success delivers the player Bundle on GAME_CONNECTED and any failure delivers "Code:
     * -2" on CONNECTION_FAILED. Passing mActivity to addOnCompleteListener scopes the listener to
     * that activity, so it is removed once the activity stops.
     */
    private void deliverPlayerInfo(GoogleSignInAccount signInAccount) {
        Task<Player> task = Games.getPlayersClient(mActivity, signInAccount)
                .getCurrentPlayer();
        task.addOnCompleteListener(mActivity, new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if (task.isSuccessful()) {
                    Player currentPlayer = task.getResult();
                    if ( DEBUG ) {
                        Log.d(TAG, "Completed player Sign-in");
                    }
                    CDAndroidNativeCalls.deliverObject(
                            CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_GAME_CONNECTED,
                            bundlePlayerInfo(currentPlayer));
                } else {
                    if ( DEBUG ) {
                        Log.e(TAG, "Failed player Sign-in");
                        Exception e = task.getException();
                        if ( e != null ) {
                            Log.e(TAG, "Error: " + e.toString());
                            Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                        }
                    }

                    // "-2" tells this player-lookup failure apart from the "-1" that
                    // onActivityResult sends when sign-in succeeds but returns a null account.
                    CDAndroidNativeCalls.deliverString(
                            CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_GAME_CONNECTION_FAILED, "Code: -2");
                }
            }
        });
    }

    /**
     * Raises an achievement's progress by step on the server for the last signed-in account. The
     * returned unlocked flag is only logged, and ACHIEVEMENT_UPDATED carries just the id, so a
     * receiver cannot tell success from failure and needs loadAchievements to see the actual
     * state.
     */
    public void incrementAchievement(final String achievementId, int step) {
        Games.getAchievementsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity))
                .incrementImmediate(achievementId, step)
                .addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean newAchievementUnlocked = task.getResult();
                            if ( DEBUG ) {
                                if ( newAchievementUnlocked ) {
                                    Log.d(TAG, "Achievement unlocked");
                                } else {
                                    Log.d(TAG, "New achievement progress");
                                }
                            }
                        } else {
                            if ( DEBUG ) {
                                Exception e = task.getException();
                                if ( e != null ) {
                                    Log.e(TAG, "Error in incrementAchievement()");
                                    Log.e(TAG, "Error: " + e.toString());
                                    Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                                }
                            }
                        }
                        // Placed after the if/else, so the id is delivered after a failed
                        // increment too.
                        CDAndroidNativeCalls.deliverString(
                                CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_ACHIEVEMENT_UPDATED,
                                achievementId );
                    }
                    
                });
    }

    /**
     * Checks Play Services first. Any code other than SUCCESS shows the platform's error dialog
     * when one exists and leaves mGoogleSignInClient null, so later sign-in attempts fail with no
     * client. SUCCESS builds the client with the default games sign-in options. It uses mActivity,
     * so it must follow onCreate and precede signIn.
     */
    public void initGlue() {
        if ( DEBUG ) {
            Log.d(TAG, "initGlue()");
        }
        int result = GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(mActivity);

        if ( result != ConnectionResult.SUCCESS ) { // Service not available
            if ( DEBUG ) {
                Log.d(TAG, "isGooglePlayServicesAvailable() error [" + result + "]");
            }

            // Provide a dialog to ask the user to fix their configuration
            // to be able to use the Google Play Services. An error the user cannot resolve has no
            // dialog.
            Dialog d = GoogleApiAvailability.getInstance().getErrorDialog(mActivity, result, 0);
            // The dialog uses request code 0, which onActivityResult does not match, so nothing
            // here reacts when the user finishes with it.
            if (d != null) {
                d.show();
            }
        } else { // Service is available
            if ( DEBUG ) {
                Log.d(TAG, "initializing gPlus GoogleSignInClient");
            }

            // Only the default games options are used, with no extra scopes; signOut builds its
            // own client from the same defaults.
            GoogleSignInOptions gso = new GoogleSignInOptions.
                    Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).
                    build();
            mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
        }
    }

    /**
     * Returns the raw ConnectionResult code. Before onCreate no query is made, and the result is
     * SERVICE_INVALID.
     */
    public int isGooglePlayServicesAvailable() {
        int result;

        if ( mActivity != null ) {
            // Get the result of whether Google Play Services is available
            result = GoogleApiAvailability.getInstance().
                    isGooglePlayServicesAvailable(mActivity);

            if (DEBUG) {
                Log.d(TAG, "isGooglePlayServicesAvailable() returning " + result);
            }
        } else {
            // With a null activity this value differs from SUCCESS, so isConnected returns false
            // and loadAchievements does nothing.
            result = ConnectionResult.SERVICE_INVALID;
        }

        return result;
    }

    /**
     * Runs only when Play Services is available, which isConnected treats as connected even
     * without a signed-in account. Each non-null achievement is delivered as its own ACHIEVEMENT
     * Bundle, then LOADED_ACHIEVEMENTS with 0 marks the end. A failed task sends -1 on the
     * ACHIEVEMENT channel with no end marker, and an unavailable service sends nothing at all.
     */
    public void loadAchievements(boolean forceReload) {
        if ( isConnected() ) { // Only load if Google Play Services is available
            if (DEBUG) {
                Log.d(TAG, "loadAchievements()");
            }
            try {
                Games.getAchievementsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity))
                        .load(forceReload)
                        .addOnCompleteListener(mActivity, new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                            @Override
                            public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                                if (task.isSuccessful()) {
                                    // The Achievement objects come from a data buffer and are only
                                    // valid until release, which is why every field is copied into
                                    // a Bundle before the buffer is freed.
                                    AchievementBuffer buffer = task.getResult().get();

                                    for (Achievement achievement: buffer)  {
                                        if (achievement != null) {
                                            Bundle bundle = new Bundle();

                                            /* Store some additional information. */
                                            bundle.putString("name", achievement.getName());
                                            bundle.putString("id", achievement.getAchievementId());
                                            bundle.putInt("state", achievement.getState());
                                            bundle.putInt("type", achievement.getType());

                                            // Only incremental achievements get currentSteps and
                                            // totalSteps, so receivers should branch on "type"
                                            // before reading those keys.
                                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                                bundle.putInt("currentSteps", achievement.getCurrentSteps());
                                                bundle.putInt("totalSteps", achievement.getTotalSteps());
                                            }

                                            CDAndroidNativeCalls.deliverObject(CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_ACHIEVEMENT, bundle);
                                        }
                                    }

                                    // The buffer is released after the loop and before the end
                                    // marker, so every per-achievement Bundle has been built from
                                    // live data.
                                    buffer.release();
                                    CDAndroidNativeCalls.deliverLong(CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_LOADED_ACHIEVEMENTS, 0);
                                } else {
                                    // Failure is reported as the long -1 on the per-achievement
                                    // channel, not as a Bundle and not on LOADED_ACHIEVEMENTS.
                                    CDAndroidNativeCalls.deliverLong(CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_ACHIEVEMENT, -1);
                                }
                            }
                        });
            } catch (Exception e) {
                // Only exceptions thrown while creating the client or starting the load reach this
                // catch. Failures inside the task take the listener's else branch instead.
                Log.e(TAG, "Error in loadAchievements()");
                Log.e(TAG, "Error: " + e.toString());
                Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The host activity must forward its results here. Three request codes are handled, each with
     * its own branch; any other code is ignored. All work goes through mActivity.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if ( DEBUG ) {
            Log.d(TAG, "onActivityResult()");
        }

        // Handles a resolution started from a failed interactive sign-in. OK retries silently,
        // cancel turns silent login off and reports LOGIN_CANCELED, sign-in failed or
        // misconfigured delivers "Code: " plus the decimal result code, and reconnect-required is
        // only logged.
        if ( requestCode == REQUEST_CODE_RESOLVE_ERR ) { // Response from Error Fixing Intent
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.d(TAG, "onActivityResult(): Connecting!");
                    // The retry is silent, so no second sign-in screen is shown. When silent login
                    // is off or there is no client, nothing runs and nothing is delivered.
                    if (mGoogleSignInClient != null && mAllowSilentLogins) {
                        signIn(true);
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    Log.d(TAG, "onActivityResult(): Canceled Google+ login");

                    // Committing false means later signIn(true) calls, even after a restart,
                    // return false without trying until an interactive signIn(false) re-enables
                    // silent login. commit writes synchronously, so the flag is stored before
                    // LOGIN_CANCELED is delivered.
                    SharedPreferences prefs = mActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor;
                    mAllowSilentLogins = false;
                    editor = prefs.edit();
                    editor.putBoolean(ALLOW_SILENT, mAllowSilentLogins);
                    editor.commit();

                    CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_LOGIN_CANCELED, true);
                    break;

                case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:
                    Log.d(TAG, "onActivityResult(): RESULT_RECONNECT_REQUIRED");
                    break;

                case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                    Log.e(TAG, "onActivityResult(): Sign-in failed response code = " + resultCode);
                    CDAndroidNativeCalls.deliverString(
                            CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_GAME_CONNECTION_FAILED,
                            "Code: " + Integer.toString(resultCode));
                    break;

                default:
                    Log.e(TAG, "onActivityResult(): Unknown response code! responseCode = " + resultCode);
            }
        } else if ( requestCode == REQUEST_CODE_GPLUS_INTENT ) {
            // Don't really know what the result codes are right now
            if ( DEBUG ) {
                // Results from the achievements and leaderboard screens are only logged, and only
                // when DEBUG is set; nothing is delivered to native code.
                Log.d(TAG, "Returned from pushing Google+ -> resultCode=" + resultCode);
                Bundle extras = data.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        Log.d(TAG, "\t" + key + " = \"" + extras.get(key) + "\"");
                    }
                } else {
                    Log.d(TAG, "\tNo data was returned");
                }
            }
        } else if ( requestCode == REQUEST_CODE_SIGN_IN ) {
            if ( mGoogleSignInClient != null ) {
                // A success with an account continues in deliverPlayerInfo, and a success with a
                // null account delivers "Code: -1". For a failure, a resolvable status starts the
                // resolution, a cancel behaves like the resolution cancel above, and anything else
                // delivers the status message.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if ( result.isSuccess() ) {
                    // The signed in account is stored in the result.
                    GoogleSignInAccount signedInAccount = result.getSignInAccount();
                    if ( signedInAccount != null ) {
                        deliverPlayerInfo(signedInAccount);
                    } else {
                        Log.e(TAG, "onActivityResult(): Google SignIn failed, account is null");
                        CDAndroidNativeCalls.deliverString(
                                CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_GAME_CONNECTION_FAILED,
                                "Code: -1");
                    }
                } else {
                    Status s = result.getStatus();
                    if ( DEBUG ) {
                        Log.d(TAG, "onActivityResult(): Status = " + s);
                    }
                    // The resolution activity reports back with REQUEST_CODE_RESOLVE_ERR, so its
                    // outcome is handled in this method's first branch. If it cannot be launched,
                    // a fixed failure text is delivered.
                    if (s.hasResolution()) {
                        try {
                            s.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "onActivityResult(): Failed to send resolution intent");
                            CDAndroidNativeCalls.deliverString(
                                    CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_GAME_CONNECTION_FAILED,
                                    "Code: Failed to send resolution intent");
                        }
                    } else if (s.isCanceled()) {
                        Log.d(TAG, "onActivityResult(): Canceled Google+ login");

                        // Same persisted opt-out as a cancelled resolution: silent login stays off
                        // until an interactive signIn(false).
                        SharedPreferences prefs = mActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor;
                        mAllowSilentLogins = false;
                        editor = prefs.edit();
                        editor.putBoolean(ALLOW_SILENT, mAllowSilentLogins);
                        editor.commit();

                        CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_LOGIN_CANCELED, true);
                    } else {
                        Log.e(TAG, "onActivityResult(): Sign-in failed response code = " + s.getStatusCode());
                        String msg = s.getStatusMessage();
                        // The status message is preferred when present. For example, status code 7
                        // with no message delivers "Code: 7".
                        if (msg == null) {
                            msg = "Code: " + Integer.toString(s.getStatusCode());
                        }

                        CDAndroidNativeCalls.deliverString(
                                CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_GAME_CONNECTION_FAILED,
                                msg);
                    }
                }
            }
        }
    }

    /**
     * Stores the activity every later call uses and loads the silent-login flag. On first run the
     * key is missing, so true is written and the key exists from then on.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        SharedPreferences prefs = mActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        // contains separates a saved value from no value at all; the default passed to getBoolean
        // only matters if the stored value cannot be read as a boolean.
        if ( prefs.contains(ALLOW_SILENT) ) {
            mAllowSilentLogins = prefs.getBoolean(ALLOW_SILENT, true);
            if ( DEBUG ) {
                Log.d(TAG, "onCreate(): Got Silent Setting from SharedPreferences = " + mAllowSilentLogins);
            }
        } else {
            mAllowSilentLogins = true;
            if ( DEBUG ) {
                Log.d(TAG, "onCreate(): Did not get Silent Setting from SharedPreferences");
            }
            editor = prefs.edit();
            editor.putBoolean(ALLOW_SILENT, mAllowSilentLogins);
            editor.commit();
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Asks for the achievements screen for the last signed-in account and launches it under
     * REQUEST_CODE_GPLUS_INTENT. A failed task launches nothing and delivers nothing, and the
     * catch only covers exceptions thrown while starting the request.
     */
    public void showAchievements() {
        AchievementsClient achievementsClient = Games.getAchievementsClient(mActivity,
                GoogleSignIn.getLastSignedInAccount(mActivity));
        try {
            achievementsClient.getAchievementsIntent()
                    .addOnCompleteListener(mActivity, new OnCompleteListener<Intent>() {
                        @Override
                        public void onComplete(Task<Intent> task) {
                            if ( task.isSuccessful() ) {
                                Intent intent = task.getResult();
                                mActivity.startActivityForResult(intent, REQUEST_CODE_GPLUS_INTENT);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Error in showAchievements()");
            Log.e(TAG, "Error: " + e.toString());
            Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Same flow as showAchievements, but for the single leaderboard with the given id. A failed
     * intent request is silent.
     */
    public void showLeaderboard(final String leaderboardId) {
        if ( DEBUG ) {
            Log.e(TAG, "showLeaderboard(" + leaderboardId + ")");
        }
        LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(mActivity,
                GoogleSignIn.getLastSignedInAccount(mActivity));
        try {
            leaderboardsClient.getLeaderboardIntent(leaderboardId)
                    .addOnCompleteListener(mActivity, new OnCompleteListener<Intent>() {
                        @Override
                        public void onComplete(Task<Intent> task) {
                            if ( task.isSuccessful() ) {
                                Intent intent = task.getResult();
                                mActivity.startActivityForResult(intent, REQUEST_CODE_GPLUS_INTENT);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Error in showLeaderboards()");
            Log.e(TAG, "Error: " + e.toString());
            Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Same flow, but the screen lists all leaderboards. Errors reuse the same log text as
     * showLeaderboard.
     */
    public void showLeaderboards() {
        if ( DEBUG ) {
            Log.e(TAG, "showLeaderboards()");
        }
        LeaderboardsClient leaderboardsClient = Games.getLeaderboardsClient(mActivity,
                GoogleSignIn.getLastSignedInAccount(mActivity));
        try {
            leaderboardsClient.getAllLeaderboardsIntent()
                    .addOnCompleteListener(mActivity, new OnCompleteListener<Intent>() {
                        @Override
                        public void onComplete(Task<Intent> task) {
                            if ( task.isSuccessful() ) {
                                Intent intent = task.getResult();
                                mActivity.startActivityForResult(intent, REQUEST_CODE_GPLUS_INTENT);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Error in showLeaderboards()");
            Log.e(TAG, "Error: " + e.toString());
            Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
        }
    }

    /**
     * true asks for a silent sign-in and false for the interactive screen. The return value says
     * whether an attempt is under way or has produced an account, not whether sign-in succeeded.
     * It is false with no delivery when there is no client, when a silent request arrives while
     * silent login is disabled, or when an already completed silent task yields a null account.
     */
    public boolean signIn(boolean signIn) {
        Intent signInIntent;
        boolean intentSent = true;

        // If this is an interactive login clear the silent login preference
        if (!signIn && !mAllowSilentLogins) {
            // Asking for the interactive screen is taken as opting back in, so the flag is set to
            // true and committed before the screen is launched.
            SharedPreferences prefs = mActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = null;

            mAllowSilentLogins = true;
            editor = prefs.edit();
            editor.putBoolean(ALLOW_SILENT, mAllowSilentLogins);
            editor.commit();

            if (DEBUG) {
                Log.d(TAG, "signIn(): Cleared disabled Silent setting");
            }
        }

        // Case table: silent request with the flag on tries silentSignIn; interactive request
        // launches the screen whatever the flag was; silent request with the flag off falls
        // through to the final else.
        if ( signIn && mAllowSilentLogins ) {
            if (DEBUG) {
                Log.d(TAG, "signIn(): Doing silentSignIn()");
            }
            Task<GoogleSignInAccount> t = null;
            if ( mGoogleSignInClient != null ) {
                t = mGoogleSignInClient.silentSignIn();
            }

            if ( t != null ) {
                // silentSignIn can return an already successful task when a cached account is
                // usable, and only then is getResult read directly. Pending and failed tasks both
                // go to the listener. Unlike the other listeners, this one is not bound to the
                // activity, so it stays registered after the activity stops.
                if (!t.isSuccessful()) {
                    if (DEBUG) {
                        Log.d(TAG, "signIn(): Doing delayed silentSignIn()");
                    }
                    // add a listener, do the signIn later
                    t.addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            boolean failed = true;
                            if (task.isSuccessful()) {
                                GoogleSignInAccount account = (GoogleSignInAccount) task.getResult();
                                if (DEBUG) {
                                    Log.d(TAG, "Got Successful delayed silent login!");
                                }
                                deliverPlayerInfo(account);
                                failed = false;
                            } else {
                                Exception e = task.getException();
                                if (DEBUG) {
                                    Log.e(TAG, "Got failed delayed silent login!");
                                    if (e != null) {
                                        Log.e(TAG, "Error: " + e.toString());
                                        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                                    } else {
                                        Log.e(TAG, "Exception was null");
                                    }
                                }
                                // Status code 4: an interactive sign-in is required
                                if (e instanceof ApiException
                                        && ((ApiException) e).getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                                    CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_SIGNED_OUT, true);
                                }
                            }
                            // failed stays true on every unsuccessful path. A SIGN_IN_REQUIRED
                            // failure therefore delivers SIGNED_OUT(true) first and then
                            // CONNECTION_FAILED with "Failed delayed silent login"; any other
                            // failure delivers only the latter.
                            if (failed) {
                                CDAndroidNativeCalls.deliverString(
                                        CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_GAME_CONNECTION_FAILED,
                                        "Failed delayed silent login");
                            }
                        }
                    });
                } else {
                    // Reached only for a task that is already successful, so getResult does not
                    // throw here.
                    GoogleSignInAccount account = t.getResult();
                    if (account != null) {
                        if (DEBUG) {
                            Log.d(TAG, "Got Successful silent login!");
                        }
                        deliverPlayerInfo(account);
                    } else {
                        // A null account sends nothing to native code, so the caller has to rely
                        // on this method's false return.
                        intentSent = false;
                        if (DEBUG) {
                            Log.e(TAG, "Got failed silent login!");
                        }
                    }
                }
            } else { // Probably don't have a googleSignInClient
                if (DEBUG) {
                    Log.e(TAG, "signIn(): Silent login failed, client is: " + mGoogleSignInClient);
                }
                intentSent = false;
            }
        } else if (!signIn ) {
            if (mGoogleSignInClient != null) {
                if (DEBUG) {
                    Log.d(TAG, "startActivityForResult() for GoogleSignIn");
                }
                // The outcome returns through onActivityResult with REQUEST_CODE_SIGN_IN; this
                // method returns true once the screen is launched.
                signInIntent = mGoogleSignInClient.getSignInIntent();
                mActivity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
            } else {
                if (DEBUG) {
                    Log.d(TAG, "signIn(): Interactive login failed, client is: " + mGoogleSignInClient);
                }
                intentSent = false;
            }
        } else {
            // A silent request with silent login disabled attempts nothing and delivers nothing.
            intentSent = false;
            if ( DEBUG ) {
                Log.d(TAG, "signIn(): Got call but did not disable silent login, and signIn is " + signIn);
            }
        }

        return intentSent;
    }

    /**
     * runOnUiThread lets callers on other threads use this method. The activity is copied into a
     * final local for the inner classes.
     */
    public void signOut() {
        final Activity fActivity = mActivity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh client built from the same default games options is used, so sign-out
                // works even when initGlue never built mGoogleSignInClient. The silent-login flag
                // is left unchanged.
                GoogleSignInClient signOutClient =
                        GoogleSignIn.getClient(fActivity,
                                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
                signOutClient.signOut().addOnCompleteListener(fActivity,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if ( DEBUG ) {
                                    Log.d(TAG, "Successfully signed out = " + task.isSuccessful());
                                }
                                // The success flag of the sign-out task is delivered as is, so a
                                // failed sign-out sends SIGNED_OUT with false.
                                CDAndroidNativeCalls.deliverBoolean(
                                        CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_SIGNED_OUT,
                                        task.isSuccessful());
                            }
                        });
            }
        });
    }

    /**
     * Submits the score immediately for the last signed-in account. Success and failure are only
     * logged when DEBUG is set, so native code gets no confirmation of the submission.
     */
    public void submitLeaderboardScore(String leaderboardId, long score) {
        if ( DEBUG ) {
            Log.e(TAG, "submitLeaderboardScore(" + leaderboardId + ", " + score + ")");
        }

        Games.getLeaderboardsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity))
                .submitScoreImmediate(leaderboardId, score)
                .addOnCompleteListener(mActivity, new OnCompleteListener<ScoreSubmissionData>() {
                    @Override
                    public void onComplete(Task<ScoreSubmissionData> task) {
                        if ( task.isSuccessful() ) {
                            ScoreSubmissionData result = task.getResult();
                            if ( DEBUG ) {
                                Log.d(TAG, "Submit leaderboard score result: " + result.toString());
                            }
                        } else {
                            if ( DEBUG ) {
                                Exception e = task.getException();
                                if ( e != null ) {
                                    Log.e(TAG, "Error in submitLeaderboardScore()");
                                    Log.e(TAG, "Error: " + e.toString());
                                    Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
                                }
                            }

                        }
                    }
                });
    }

    /**
     * As in incrementAchievement, ACHIEVEMENT_UPDATED with the id is sent whether the unlock
     * succeeded or failed.
     */
    public void unlockAchievement(final String achievementId) {
        Games.getAchievementsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity))
                .unlockImmediate(achievementId)
                .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        CDAndroidNativeCalls.deliverString(
                                CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_ACHIEVEMENT_UPDATED,
                                achievementId );
                    }
                });
    }

    /**
     * Measures only whether Play Services is available on an attached activity, not whether an
     * account is signed in.
     */
    public boolean isConnected() {
        boolean connected = false;

        if ( isGooglePlayServicesAvailable() == ConnectionResult.SUCCESS ) {
            connected = true;
        }

        return connected;
    }

    /**
     * Always false; no connection is ever tracked as in progress.
     */
    public boolean isConnecting() {
        // See isConnected()
        return false;
    }

    /**
     * No friend entries are delivered before this signal.
     */
    public void loadInvitablePlayers() {
        // Nothing to load; report completion right away
        CDAndroidNativeCalls.deliverBoolean(
                CDAndroidNativeCalls.ANDROID_DELIVER_GOOGLE_GAME_FRIENDS_DONE, true);
    }
}
