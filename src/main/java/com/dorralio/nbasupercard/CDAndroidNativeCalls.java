/*
 * Declares the contract between the Java layer and native code reached through JNI. It holds
 * integer process ids that tag each payload sent through the deliver methods, billing result
 * codes, and static native entry points for lifecycle, input, sensor and delivery events.
 * AdjustGlue, for example, passes ANDROID_DELIVER_ADJUST_ATTRIBUTION with a Bundle to
 * deliverBundle. The numbers carry meaning only by agreement with the native implementation, so a
 * value changed on one side alone sends data under the wrong tag.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CDAndroidNativeCalls
{
        /**
         * Process ids passed as the int first argument of the deliver methods; each must stay
         * unique among the ANDROID_DELIVER ids.
         */
        public static final int ANDROID_DELIVER_FACEBOOK_ACCESS_TOKEN = 1;
        public static final int ANDROID_DELIVER_FACEBOOK_EXPIRES = 2;
        public static final int ANDROID_DELIVER_FACEBOOK_SUCCESS = 3;
        public static final int ANDROID_DELIVER_FACEBOOK_CANCELED = 4;
        public static final int ANDROID_DELIVER_FACEBOOK_DIALOG_ERROR_MSG = 5;
        public static final int ANDROID_DELIVER_FACEBOOK_ERROR_MSG = 6;
        public static final int ANDROID_DELIVER_FACEBOOK_JOIN_SUCCESS = 7;
        public static final int ANDROID_DELIVER_FACEBOOK_JOIN_CANCELED = 8;

        /**
         * Ids for purchase results; the native code reads each payload according to its id.
         */
        public static final int ANDROID_DELIVER_PURCHASE_ITEM_LIST_RESPONSE = 9;
        public static final int ANDROID_DELIVER_PURCHASE_ITEM_LIST_DELIVERED = 10;
        public static final int ANDROID_DELIVER_PURCHASE_SDK_AVAILABLE = 11;
        public static final int ANDROID_DELIVER_PURCHASE_CLEAR_ENTITLEMENTS = 12;
        public static final int ANDROID_DELIVER_PURCHASE_ENTITLED_SKU = 13;
        public static final int ANDROID_DELIVER_PURCHASE_END_ENTITLEMENTS = 14;
        
        public static final int ANDROID_DELIVER_GAMECIRCLE_READY = 15;
        public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_DESCRIPTION = 16;
        public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_TITLE = 17;
        public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_POINTS = 18;
        public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_PROGRESS = 19;        
        public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_HIDDEN = 20;        
        public static final int ANDROID_DELIVER_GAMECIRCLE_ACHIEVEMENT_UNLOCKED = 21;
        public static final int ANDROID_DELIVER_GAMECIRCLE_FETCH_DONE = 22;
        public static final int ANDROID_DELIVER_GAMECIRCLE_ERROR = 23;
        public static final int ANDROID_DELIVER_GAMECIRCLE_PLAYER_ALIAS = 24;
        public static final int ANDROID_DELIVER_GAMECIRCLE_UPDATE_DONE = 25;

        /**
         * Ids that mark app-level events rather than a result from a service.
         */
        public static final int ANDROID_DELIVER_EXIT_GAME = 26;
        public static final int ANDROID_DELIVER_PLAYHAVEN_STRING = 27;
        
        public static final int ANDROID_DELIVER_FACEBOOK_PERMISSION_RESULT = 28;
        public static final int ANDROID_DELIVER_FACEBOOK_PICK_FRIENDS_RESULT = 29;

        public static final int ANDROID_DELIVER_FACEBOOK_PICKED_FRIEND = 30;
        
        /**
         * Id for results from the soft keyboard path, tagged apart from the text-box ids 74 and 75
         * further down.
         */
        public static final int ANDROID_DELIVER_SOFT_KEYBOARD_RESULT = 31;
        
        public static final int ANDROID_DELIVER_MY2K_SSO_RESULT = 32;

        public static final int ANDROID_DELIVER_PURCHASE_OBJECT = 34;

        /**
         * Id for deep-link data; id 69 further down carries general deep-linking data under its
         * own tag.
         */
        public static final int ANDROID_DELIVER_DEEP_LINK = 35;

        public static final int ANDROID_DELIVER_AMAZON_MESSAGING_DEVICE_ID = 36;

        public static final int ANDROID_DELIVER_GOOGLE_GAME_CONNECTED = 37;
        public static final int ANDROID_DELIVER_GOOGLE_GAME_DISCONNECTED = 38;
        public static final int ANDROID_DELIVER_GOOGLE_GAME_CONNECTION_FAILED = 39;

        public static final int ANDROID_DELIVER_GOOGLE_ACHIEVEMENT = 40;
        public static final int ANDROID_DELIVER_GOOGLE_LOADED_ACHIEVEMENTS = 41;
        public static final int ANDROID_DELIVER_GOOGLE_ACHIEVEMENT_UPDATED = 42;        

        public static final int ANDROID_DELIVER_GOOGLE_GAME_FRIEND = 43;
        public static final int ANDROID_DELIVER_GOOGLE_GAME_FRIENDS_DONE = 44;

        /**
         * Ids for the stages of push registration and its errors; id 67 further down covers the
         * FCM registration result.
         */
        public static final int ANDROID_DELIVER_GCM_REGISTERED = 45;
        public static final int ANDROID_DELIVER_GCM_UNREGISTERED = 46;
        public static final int ANDROID_DELIVER_GCM_ERROR = 47;
        public static final int ANDROID_DELIVER_GCM_RECOVERABLE_ERROR = 48;
        public static final int ANDROID_DELIVER_GCM_DELETED = 49;

        public static final int ANDROID_DELIVER_GOOGLE_SIGNED_OUT = 50;
        public static final int ANDROID_DELIVER_GOOGLE_LOGIN_CANCELED = 51;

        public static final int ANDROID_DELIVER_SONY_PSN = 52;

        public static final int ANDROID_DELIVER_XBOX_LIVE = 53;

        public static final int ANDROID_DELIVER_STEAM = 54;

        /**
         * Ids for embedded web view, video view and alert button events.
         */
        public static final int ANDROID_DELIVER_EMBEDDED_WEB_VIEW = 55;
        public static final int ANDROID_DELIVER_EMBEDDED_VIDEO_VIEW = 56;
        public static final int ANDROID_DELIVER_ALERT_BUTTON_PRESS = 57;
        
        public static final int ANDROID_DELIVER_SURFACE_TEXTURE_FRAME_AVAILABLE = 58;
        
        public static final int ANDROID_DELIVER_ZXING = 59;
        public static final int ANDROID_DELIVER_AD_COLONY = 60;
        public static final int ANDROID_DELIVER_NFC_RECORDS = 61;
        
        /**
         * Id for the outcome of a runtime permission request.
         */
        public static final int ANDROID_DELIVER_PERMISSION_REQUEST_RESULT = 62;
        
        public static final int ANDROID_DELIVER_EMBEDDED_CAMERA_PREVIEW = 63;

        public static final int ANDROID_DELIVER_AMAZON_STORE_BUNDLE = 64;

        /**
         * Used by AdjustGlue with deliverBundle; the native side must read it as a Bundle of
         * attribution strings.
         */
        public static final int ANDROID_DELIVER_ADJUST_ATTRIBUTION = 65;
        public static final int ANDROID_DELIVER_ADVERTISING_ID = 66;
        public static final int ANDROID_DELIVER_FCM_REGISTERED = 67;
        
        public static final int ANDROID_DELIVER_IRONSOURCE = 68;
        public static final int ANDROID_DELIVER_GENERAL_DEEP_LINKING = 69;

        /**
         * Ids for continuation, connectivity type and entitlement objects.
         */
        public static final int ANDROID_DELIVER_SAFE_TO_CONTINUE = 70;
        
        public static final int ANDROID_DELIVER_NETWORK_CONNECTIVITY_TYPE = 71;

        public static final int ANDROID_DELIVER_PURCHASE_ENTITLEMENT_OBJECT = 72;

        /**
         * Ids for the device feature check, the system text box and later tagged payloads,
         * numbered onward from 73.
         */
        public static final int ANDROID_DELIVER_HAS_NEON       = 73;
        public static final int ANDROID_DELIVER_SYSTEM_TEXTBOX_STRING = 74;
        public static final int ANDROID_DELIVER_SYSTEM_TEXTBOX_RETURN = 75;
        public static final int ANDROID_DELIVER_FACEBOOK_CLOUD_ADS = 76;

        public static final int ANDROID_DELIVER_CD_ADS = 77;
        
        public static final int ANDROID_DELIVER_BRANCHIO = 78;
        
        public static final int ANDROID_DELIVER_PUSH_NOTIFICATION_RECEIVED = 79;
        
        public static final int ANDROID_DELIVER_TAPJOY = 80;
        /**
         * Highest process id here; a new id needs a value not taken above and a matching case in
         * the native code.
         */
        public static final int ANDROID_DELIVER_DUMP_FILE_TO_LOG = 81;
        
        /**
         * Billing result codes form their own number space. They overlap the process ids (1 means
         * USER_CANCELED here and a different tag above), so a value is meaningful only when you
         * know which kind it is.
         */
        public static final int ANDROID_BILLING_RESPONSE_RESULT_OK                         = 0;
        public static final int ANDROID_BILLING_RESPONSE_RESULT_USER_CANCELED              = 1;
        public static final int ANDROID_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE        = 3;
        public static final int ANDROID_BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE           = 4;
        public static final int ANDROID_BILLING_RESPONSE_RESULT_DEVELOPER_ERROR            = 5;
        public static final int ANDROID_BILLING_RESPONSE_RESULT_ERROR                      = 6;
        public static final int ANDROID_BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED         = 7;
        public static final int ANDROID_BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED             = 8;
        public static final int ANDROID_BILLING_RESPONSE_RESULT_PURCHASE_PENDING           = 9;	

        /**
         * Reports the chosen EGL surface's colour, depth and stencil bit sizes to native code.
         */
        public static native void initalizeEGLSuccessful(int red, int green, int blue, int alpha, int depth, int stencil);
        /**
         * Lifecycle entry points mirror the Activity callbacks of the same names and must be
         * called from those callbacks so native code sees the same order.
         */
        public static native void onCreate(Activity instance, Bundle savedInstanceState);
        public static native void onStart(Activity instance);
        public static native void onResume();
        public static native void onPause();
        public static native void onStop();
        public static native void onSaveInstanceState(Bundle savedInstanceState);
        public static native void onDestroy();
        /**
         * Gamepad buttons and the two joystick axis pairs go to native code as raw numbers.
         */
        public static native void onGamepadButtonEvent(int InputButton);
        public static native void onJoystickEvent(float leftX, float leftY, float rightX, float rightY);

        /**
         * Passes one sensor reading with its type, timestamp, three axis values and accuracy.
         */
        public static native void onSensorChanged(int sensorType, long currentTime, float x, float y, float z, int accuracy);
        
        /**
         * Returns a native decision to the browser code that called it, for an action and URL
         * pair.
         */
        public static native boolean onEmbeddedBrowserEvent(int action, String url);
        					
        /**
         * Carries a session event with its status and result objects, the action, an id and an
         * index-of-total position.
         */
        public static native void lifeCycleEvent(int sessionID, Object status, Object results, int action, int ID, int index, int total);
        /**
         * Each deliver method sends one value type under a process id from the constants above, so
         * the id chosen fixes how native code reads the payload.
         */
        public static native void deliverBoolean(int process, boolean isTrue);
        public static native void deliverString(int process, String results);
        public static native void deliverDouble(int process, double results);
        public static native void deliverLong(int process, long results);
        public static native void deliverBundle(int process, Bundle results);
        public static native void deliverBundleArray(int process, Bundle[] results);
        /**
         * Takes a long process id, unlike the int ids used elsewhere, together with the raw
         * response body, status code, header, URL and cookies.
         */
        public static native void deliverHTTPResults(long process, byte[] results, int code,  String header, String url, String cookies);
        /**
         * Sends one store item's text and price fields as strings.
         */
        public static native void deliverPurchaseItemDescription(String SKU, String Title, String Description, String Price, String priceAmount, String currencyTypeCode, String currencyName, String status);
        public static native void deliverObject(int process, Object results);
        /**
         * Consumption and purchase responses carry order id, SKU signature and status together in
         * one call.
         */
        public static native void deliverConsumptionResponse(int process, String OrderId, String skuSignature, Object purchase, boolean IsThirdPartySKU, int receiptResponse );
		public static native void deliverPurchaseResponse(int purchaseStatus, String OrderId, String skuSignature, String Type );

        /**
         * Forwards a key event's fields and returns a boolean worked out in native code.
         */
        public static native boolean onKeyEvent(int keyMessage, int action, int keyCode, int repeatCount, int metaState, int flags, int scanCode, int unicodeChar, String characters, long eventTime );
        public static native void onTextChanged(String text, int cursorPosition);
        /**
         * Forwards one touch pointer sample with its history index and pointer count; the boolean
         * result comes from native code.
         */
        public static native boolean onTouchEvent(int action, int nPointerID, int UpAt, int HistoryIndex, int PointCount, float X, float Y, long EventTime, boolean IsPrimaryKey, int ButtonDown, int ToolIndex);
        /**
         * Forward new intents and activity results together with the activity instance.
         */
        public static native void onNewIntent(Activity instance, Intent intent);
        public static native void onActivityResult(Activity instance, int requestCode, int resultCode, Intent data);
        /**
         * Native calls that return values to Java: a key string, and cloud setting strings for a
         * bundle key.
         */
        public static native String returnGooglePlayPublicKey();
        public static native String[] getCloudSettingStrings(String bundleKey);
        
        /**
         * Registers an object with native code under a long id, so later HTTP results can be
         * matched to it.
         */
        public static native void setHTTPProcessInstance(long inID, Object instance);
        /**
         * Looks up a string in native code by its key.
         */
        public static native String GetStringFromID(String key);
}
