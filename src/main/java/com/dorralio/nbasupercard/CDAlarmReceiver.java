/*
 * Turns an alarm broadcast into a shown notification. It reads the message, priority, channel id
 * and notification id from the intent extras. The notification opens StaticLibLoader and takes its
 * title, icon and colour from resources looked up by name. A partial wake lock is held while this
 * runs, and any Exception is logged instead of thrown, so a bad broadcast shows nothing.
 */
package com.dorralio.nbasupercard;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CDAlarmReceiver extends BroadcastReceiver
{
    private static final String TAG = "CDAlarmReceiver";
    private static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Builder without a channel, used only below API 26 where the channel constructor is not
     * taken.
     */
    @SuppressWarnings("deprecation")
    private NotificationCompat.Builder deprecatedNotificationBuilder(Context context){ return new NotificationCompat.Builder(context); }
    /**
     * Fetched lazily on the first posted notification and reused by this receiver instance
     * afterwards.
     */
    private NotificationManager mNotificationManager;
    /**
     * Keys are lowercase, and onReceive lowercases the extra with Locale.ROOT before the lookup,
     * so "High" and "HIGH" both map to PRIORITY_HIGH.
     */
    private static final Map<String, Integer> mPriority = createPriorityMap();
    
    private static Map<String, Integer> createPriorityMap()
    {
        Map<String, Integer> priority = new HashMap<String,Integer>();
        
        priority.put("max", NotificationCompat.PRIORITY_MAX);
        priority.put( "high", NotificationCompat.PRIORITY_HIGH);
        priority.put( "default", NotificationCompat.PRIORITY_DEFAULT);
        priority.put( "low", NotificationCompat.PRIORITY_LOW);
        priority.put( "min", NotificationCompat.PRIORITY_MIN);
        
        return priority;
    }

	@Override
    public void onReceive(Context context, Intent intent)
    {
       //Aquire a wake lock
       PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
       WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
       // Taken before any work so the CPU stays awake until the notification is posted.
       wl.acquire();

       try
       {
           Bundle extras = intent.getExtras();
           // If the intent has no extras, this throws; the catch below logs it and no notification
           // is shown.
           String msg = extras.getString("message");
           String priority = extras.getString("priority");
           String channel = extras.getString("channelID");
           // getInt gives 0 when "id" is missing, so such alarms all share notification id 0.
           int notifId = extras.getInt("id");
           
           if(msg != null)
           {
               Intent comIntent = new Intent(context,StaticLibLoader.class);
               // CLEAR_TOP together with SINGLE_TOP brings back an existing StaticLibLoader
               // instead of stacking a new one on top of it.
               comIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               comIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from here share
               // one PendingIntent, and FLAG_IMMUTABLE marks it as unchangeable by the app it is
               // handed to.
               PendingIntent contentIntent = PendingIntent.getActivity(context, 0, comIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
               
               NotificationCompat.Builder mBuilder = null;
               
               // From API 26 a notification needs a channel, so the channel id from the extras
               // goes into the builder.
               if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
               {
                   mBuilder = new NotificationCompat.Builder(context, channel);
               }
               else
               {
                   mBuilder = deprecatedNotificationBuilder(context);
               }

               // The title comes from the app_name string resource, found by name at run time.
               int resourceId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
               String title = context.getString(resourceId);

               mBuilder.setContentTitle(title).setContentText(msg);
               mBuilder.setAutoCancel(true);
               // red light, given as 0x00RRGGBB
               mBuilder.setLights(0xFF0000, 300, 2000);
               mBuilder.setContentIntent(contentIntent);
               // An unknown value such as "urgent" falls back to PRIORITY_HIGH. A null priority
               // throws here instead, so the catch logs it and nothing is posted.
               mBuilder.setPriority(mPriority.containsKey(priority.toLowerCase(Locale.ROOT)) ? mPriority.get(priority.toLowerCase(Locale.ROOT)) : NotificationCompat.PRIORITY_HIGH);
               NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
               s.bigText(msg);
               mBuilder.setStyle(s);
               mBuilder.setChannelId(channel);
               
               @SuppressWarnings("deprecation")
               int resId = context.getResources().getIdentifier("ic_silhouette", "mipmap", context.getPackageName());				
               mBuilder.setSmallIcon(resId);
               resId =  context.getResources().getIdentifier("cd_notification_color", "color", context.getPackageName());
               mBuilder.setColor(ContextCompat.getColor(context,resId));
               
               if(mNotificationManager == null)
                   mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
               // Posting with an id already in use replaces that earlier notification instead of
               // adding a second one.
               mNotificationManager.notify(notifId, mBuilder.build());
           }
           else
           {
               Log.e(TAG, "CDAlarmReceiver.onReceive() message is null!");
           }
       }
       catch(Exception e)
       {
           Log.e(TAG, "CDAlarmReceiver.onReceive Exception: " + e.getMessage());
           e.printStackTrace();
       }
       
       // Sits after the try/catch, so the wake lock is released whether the notification was
       // posted or an Exception was logged.
       wl.release();
    }
}
