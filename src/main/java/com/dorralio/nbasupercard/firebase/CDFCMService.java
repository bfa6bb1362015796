/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into a shown notification,
 * a delayed launcher icon switch, or a hand-off to native code. onMessageReceived reads the data
 * keys into locals. A silent push schedules setIconIndexLW one second later and returns, while a
 * data push with mp_message goes to createNotification. createNotification builds an intent to
 * StaticLibLoader that carries the push's extras and posts it under notificationIdCounter, which
 * each post advances. setIconIndexLW reads icon names from the icons.txt asset and enables only
 * the matching component, and onNewToken passes new registration tokens to native code.
 */
package com.dorralio.nbasupercard.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dorralio.nbasupercard.CDAndroidNativeCalls;
import com.dorralio.nbasupercard.LifeCycleEvents;
import com.dorralio.nbasupercard.StaticLibLoader;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class CDFCMService extends FirebaseMessagingService {

    private static final boolean DEBUG = false;
    private static final String TAG = "CDAndroidJavaUtils";
    private static final String pushNotificationMessageIdKey = "cd_message_id";
    /**
     * Maps lowercase priority names from mp_priority to the legacy Notification priority
     * constants; it is built once when the class loads.
     */
    private static final Map<String, Integer> mPriority = createPriorityMap();
    private NotificationManager mNotificationManager;
    /**
     * Next notification id and PendingIntent request code; it starts at 0 for each service
     * instance and rises by one per posted notification.
     */
    private int notificationIdCounter = 0;
    /**
     * Set by a data push that carries mp_message and cleared once its notification is posted, so
     * it decides which messages create notifications.
     */
    private boolean dataMessage = false;

    /**
     * Only non-empty optional values become extras, so the launched activity sees a missing key
     * rather than an empty string for anything the push left out. priority must not be null,
     * because it is lowercased below.
     */
    private void createNotification(String message, String priority, String deep_linking, String campaignid, String messageid, String channelid, String url) {

        final Intent intent;

        // A tap opens StaticLibLoader; CLEAR_TOP brings a running instance forward and finishes
        // the activities above it, instead of stacking another copy.
        intent = new Intent(this, StaticLibLoader.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (deep_linking !=null && !deep_linking.isEmpty()) {
            intent.putExtra("general_deep_linking", deep_linking);
        }

        if (campaignid !=null && !campaignid.isEmpty()) {
            intent.putExtra("mp_campaign_id", campaignid);
        }

        if (messageid !=null && !messageid.isEmpty()) {
            intent.putExtra("mp_message_id", messageid);
        }

        if (channelid !=null && !channelid.isEmpty()) {
            intent.putExtra("mp_channel_id", channelid);
        }

        if (url !=null && !url.isEmpty()) {
            intent.putExtra("url", url);
            Log.e(TAG,"createNotification() with url : "+url);
        }

        // FLAG_IMMUTABLE is required from Android 12 on. FLAG_ONE_SHOT lets this intent be sent
        // only once. The request code is the notification's id, and FLAG_CANCEL_CURRENT replaces the
        // PendingIntent an earlier notification with that id left, so the tap carries this push's extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationIdCounter /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder;
        // Depending on if this device can use channelid or not, initialize a different type of NotificationBuilder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification is shown only on a channel already created with this
            // id; the same id is set again further down.
            notificationBuilder = new NotificationCompat.Builder(getApplication(), channelid);
        } else {
            // Before Android 8 there are no channels, so this builder takes no channel id.
            notificationBuilder = deprecatedNotificationBuilder();
        }

        // The title is the app_name string resource, looked up by name at run time; if it is
        // absent, getIdentifier yields 0 and getString throws.
        notificationBuilder.setContentTitle(getApplication().getString(getApplication().getResources().getIdentifier("app_name", "string", getApplicationContext().getPackageName())));
        notificationBuilder.setContentText(message);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        // Lights blink on for 300 ms and off for 2000 ms on devices that honour it.
        notificationBuilder.setLights(0xFF0000, 300, 2000);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle notificationStyleBigText = new NotificationCompat.BigTextStyle();
        notificationStyleBigText.bigText(message);
        notificationBuilder.setStyle(notificationStyleBigText);

        // Unknown priority names fall back to high
        notificationBuilder.setPriority(mPriority.containsKey(priority.toLowerCase(Locale.ROOT)) ? mPriority.get(priority.toLowerCase(Locale.ROOT)) : Notification.PRIORITY_HIGH);

        // Set ChannelID
        notificationBuilder.setChannelId(channelid);

        // Set the notifications icon and color
        notificationBuilder.setSmallIcon(getApplication().getResources().getIdentifier("ic_silhouette", "mipmap", getApplicationContext().getPackageName()));
        // The accent color comes from the cd_notification_color resource and the icon from the
        // ic_silhouette mipmap, both looked up by name in this package.
        notificationBuilder.setColor(ContextCompat.getColor(getApplication(),
                getApplication().getResources().getIdentifier("cd_notification_color", "color", getApplicationContext().getPackageName())));

        // Make sure we actually have a notification manager (we should)
        if (mNotificationManager == null) {
            // Fetched once on first use, then reused for later notifications from this instance.
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Build the Notification and display it
        final Notification notification = notificationBuilder.build();
        // Post-increment: the first notification uses id 0 and the next one 1, so each post gets
        // its own id and earlier notifications stay instead of being replaced.
        mNotificationManager.notify(notificationIdCounter++, notification);
    }

    /**
     * Keys are lowercase so that the lookup in createNotification, which lowercases with
     * Locale.ROOT, also matches "HIGH" or "High".
     */
    private static Map<String, Integer> createPriorityMap() {
        Map<String, Integer> result = new HashMap<String, Integer>();
        result.put("max", Notification.PRIORITY_MAX);
        result.put("high", Notification.PRIORITY_HIGH);
        result.put("default", Notification.PRIORITY_DEFAULT);
        result.put("low", Notification.PRIORITY_LOW);
        result.put("min", Notification.PRIORITY_MIN);
        return result;
    }

    /**
     * Deprecated Notification creation and usage to work in older versions of Android
     */

    private NotificationCompat.Builder deprecatedNotificationBuilder() {
        // Builder with no channel id, for Android versions before 8.
        return new NotificationCompat.Builder(getApplication());
    }

    /**
     * Posts a built notification under the next counter id, the same way createNotification ends.
     */
    private void deprecatedNotify(NotificationCompat.Builder notificationBuilder) {
        // IF ANDROID O OR GREATER, YOU MUST USE CHANNEL ID INSTEAD!
        mNotificationManager.notify(notificationIdCounter++, notificationBuilder.build());
    }

    /**
     * Starts from defaults of high priority and the PUSH_CHANNEL_MISC channel unless the data
     * overrides them. The data payload is handled first; the notification payload is read only
     * when getData() returns null.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Log.e(TAG, "onMessageReceived()");

        String message = null;
        String priority = "high";
        String deep_linking = null;
        String campaignid = null;
        String messageid = null;
        String channelid = "PUSH_CHANNEL_MISC";
        String url="";

        if (remoteMessage.getData() != null) {

            Log.e(TAG, "onMessageReceived() " + remoteMessage.getData().toString());

            // When cd_message_id is present, native code gets "<id>;Running" under code 79, so id
            // 42 gives "42;Running"; this happens before any silent-push return.
            if (remoteMessage.getData().containsKey(pushNotificationMessageIdKey)) {
                final String id = remoteMessage.getData().get(pushNotificationMessageIdKey);
                final String val = id + ";Running";
                Log.d(TAG, "onMessageReceived: FOUND PUSH KEY:" + val + "\n");
                CDAndroidNativeCalls.deliverString(79, val);
            }

            // Are we a silent push?
            if (remoteMessage.getData().containsKey("mp_silent")) {
                // Only a value exactly four characters long counts as silent; a value of any other
                // length falls through to normal handling.
                String mp_silent = remoteMessage.getData().get("mp_silent");
                // Silent Message Received.
                if (mp_silent.length() == 4) { // SILENT MESSAGE HAS BEEN RECEIVED

                    // Kept because inside the anonymous Runnable, this would be the Runnable and
                    // not the service.
                    final CDFCMService parent = this;

                    Log.e(TAG, "onMessageReceived(): This message is SILENT");
                    Log.e(TAG, "onMessageReceived(): All Silent Notifications change the icon for now.");
                    // Make a runnable method that,
                    // after 1 second, runs to see if the user
                    // has set the desired icon idx, by reading
                    // the remoteMessage.getData() key "Chosen_Icon"

                    // wait 1 second, and then change the icon
                    ScheduledExecutorService iconTimer = Executors.newSingleThreadScheduledExecutor();
                    // Runs once on the executor's own thread after one second, reading Chosen_Icon
                    // from the same message.
                    iconTimer.schedule(new Runnable() {
                        public void run() {

                            Log.e(TAG, "onMessageReceived(): Done waiting 1 seconds");
                            // Now, we change the icon the user wants

                            if(remoteMessage.getData().containsKey("Chosen_Icon")) {

                                String iconFromMessage = remoteMessage.getData().get("Chosen_Icon");
                                Log.e(TAG, "onMessageReceived(): Icon from message: " + iconFromMessage);

                                try {
                                    if (iconFromMessage.length()>0) {
                                        // Chosen_Icon "3" calls setIconIndexLW(3); a non-numeric
                                        // value such as "a" lands in the catch and changes
                                        // nothing. Negative numbers pass here and are rejected by
                                        // setIconIndexLW.
                                        int startingIndex = Integer.parseInt(iconFromMessage);
                                        parent.setIconIndexLW(startingIndex);
                                        Log.e(TAG,String.format("setIconIndexLW(%d) ran",startingIndex));
                                    } else {
                                        Log.e(TAG,"onMessageReceived(): Set Chosen_Icon to a valid int please. You entered: <blank string>");
                                    }
                                } catch (NumberFormatException e) {
                                    Log.e(TAG,"onMessageReceived(): Set Chosen_Icon to a valid int please. You entered: " + iconFromMessage);
                                }

                            } else {
                                Log.e(TAG, "onMessageReceived(): You must set desired icon index in Chosen_Icon json field in push notification");
                            }
                        }
                    }, 1, TimeUnit.SECONDS);
                    // The scheduled change still runs; the timer's thread ends after it.
                    iconTimer.shutdown();

                    // Returning skips every key below, so a silent push never creates a
                    // notification.
                    return; // silent message, don't try to create a notification for it
                }
            }

            if (remoteMessage.getData().containsKey("deep_linking")) {
                deep_linking = remoteMessage.getData().get("deep_linking");
            }

            // Only mp_message makes a push displayable, and the priority and channel overrides
            // apply only to such pushes.
            if (remoteMessage.getData().containsKey("mp_message")) {
                message = remoteMessage.getData().get("mp_message");
                if (remoteMessage.getData().containsKey("mp_priority")) {
                    priority = remoteMessage.getData().get("mp_priority");
                }
                if (remoteMessage.getData().containsKey("mp_channel_id")) {
                    channelid = remoteMessage.getData().get("mp_channel_id");
                }
                if (remoteMessage.getData().containsKey("url")) {
                    url = remoteMessage.getData().get("url");
                }

                // This is a field, not a local, so it has to be cleared after posting; the final
                // check depends on it.
                dataMessage = true;

            }

            if (remoteMessage.getData().containsKey("mp_campaign_id")) {
                campaignid = remoteMessage.getData().get("mp_campaign_id");
            }

            if (remoteMessage.getData().containsKey("mp_message_id")) {
                messageid = remoteMessage.getData().get("mp_message_id");
            }

            // url is copied for every data push, with or without mp_message, and becomes the url
            // extra.
            if (remoteMessage.getData().containsKey("url")) {
                url = remoteMessage.getData().get("url");
                Log.e(TAG,"onMessageReceived() "+url);
            }

        } else if (remoteMessage.getNotification() != null) {

            // The body is captured but dataMessage is false, so the final check posts nothing for
            // a push with only a notification payload.
            message = remoteMessage.getNotification().getBody();

            dataMessage = false;

        }

        // Create the notification.
        // Only messages whose data carries an mp_message set dataMessage to true.
        if (message!=null && !message.isEmpty() && dataMessage) {
            // For example, data {mp_message: "Hi"} posts "Hi" at high priority on
            // PUSH_CHANNEL_MISC with no extras, since url defaults to an empty string.
            createNotification(message, priority, deep_linking, campaignid, messageid, channelid, url);
            // set bool to false for next message that arrives.
            dataMessage = false;
        }

    }

    @Override
    public void onNewToken(String token) {
        // A token reaches native code under code 67 only when the shared library is loaded and the
        // token is non-empty; otherwise it is dropped here. Failures are logged so the service
        // keeps running.
        if (LifeCycleEvents.isSharedLibraryLoaded() && token != null && !token.isEmpty()) {
            try {
                CDAndroidNativeCalls.deliverString(67, token);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "UnsatisfiedLinkError while attempting to pass Firebase push token to the game.");
            } catch (Exception e) {
                Log.e(TAG, "Exception while attempting to pass Firebase push token to the game.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the launcher icon by toggling the component named for each entry in icons.txt; the
     * silent-push timer thread calls it with the number from Chosen_Icon.
     */
    public void setIconIndexLW(int idx) {

        // idx is the number suffix of the icon name, eg 1, 2, 3
        Log.e(TAG, String.format("setIconIndexLW(%d) running", idx));

        // A negative index returns before any component is touched.
        if (idx < 0) {
            Log.e(TAG, String.format("setIconIndexLW: Index out of range: [%d]", idx));
            return;
        }

        // Now, change the icon
        String[] allIcons = null;

        try {
            // The whole asset is copied in 1 KB chunks and decoded with the platform default
            // charset; an IOException leaves allIcons null.
            InputStream inputStream = getAssets().open("icons.txt");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int length;

            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();

            // Limit 0 drops trailing empty entries, so "Icon1,Icon2," gives two names. Nothing is
            // trimmed, so spaces or newlines become part of a name, and the name must then match
            // exactly.
            allIcons = outputStream.toString().split(",", 0);

        } catch (IOException e) {
            // Do nothing. We will later see that allIcons is still null
        }

        // If there is no Dynamic Icons, this will return quickly
        if (allIcons == null || allIcons.length == 0) {
            Log.e(TAG, String.format("setIconIndexLW: There are no Dynamic Icons", idx));
            return;
        }

        // Index 2 gives "Icon2", which has to appear in the list verbatim.
        String iconName = "Icon" + String.valueOf(idx);
        // Now check that the iconName exists.
        // it doesn't, just enable the default icon.
        Boolean good = Boolean.FALSE;
        for (String s : allIcons) {
            if (s.equals(iconName)) {
                good = Boolean.TRUE;
                break; // leave the for loop
            }
        }

        if (!good) {
            // An unknown index, such as 9 with the list Icon1,Icon2, enables the first entry
            // instead.
            iconName = allIcons[0];
            Log.e(TAG, "setIconIndexLW: Invalid target name. Using default: " + iconName);
        }

        // The chosen name is enabled and each other listed component is disabled; with
        // Icon1,Icon2,Icon3 and idx 2, only Icon2 ends up enabled.
        for (String name : allIcons) {

            final Boolean wantEnable = name.equals(iconName);

            try {
                PackageManager manager = this.getPackageManager();
                // Each entry names a class under the app package, e.g. "Icon2" becomes
                // "com.dorralio.nbasupercard.Icon2".
                ComponentName componentName = new ComponentName(
                        "com.dorralio.nbasupercard",
                        "com.dorralio.nbasupercard." + name);
                // DONT_KILL_APP keeps the process alive while the component state changes.
                manager.setComponentEnabledSetting(componentName, wantEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                Log.e(TAG, "setIconIndexLW: Error while setting IconIndex: " + name);
                // Stops at the first failure, so the entries after it keep their earlier state.
                return;
            }

            Log.e(TAG, String.format("setIconIndexLW: Setting status for Icon [%s] : {%s}", name, wantEnable ? "Enabled" : "Disabled"));

        }



    }
}
