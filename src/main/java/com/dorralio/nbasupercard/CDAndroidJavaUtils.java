/*
 * Gives the rest of the app one FragmentActivity through which it queries the device, shows
 * dialogs, notifications and share sheets, renders text to pixel arrays, schedules local alarms
 * and runs HTTP requests. Quick queries return their answer directly and are chosen by the integer
 * selector constants passed to getSystemInt, getSystemString and their siblings. Slow or UI-bound
 * work is posted with runOnUiThread or started on a BackgroundTask thread, and it reports back
 * through the CDAndroidNativeCalls deliver callbacks. HTTP GET and POST share HTTPParameters for
 * header defaults and a process-wide SSL socket factory switch kept in the trust-manager fields.
 * Progress calls expect showProgressDialog to come first, because bumps are deferred and message
 * changes dropped until a notification or dialog exists; enableAccelerometer likewise does nothing
 * until createAccelerometerInstance has fetched the sensor.
 */
package com.dorralio.nbasupercard;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SensorEventListener so that the accelerometer helpers below can register this
 * activity itself as the listener.
 */
public class CDAndroidJavaUtils extends FragmentActivity implements SensorEventListener {
	private static final String TAG = CDAndroidJavaUtils.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Logs aData at error level as a hex dump of sixteen bytes per row: a four-digit hex offset,
	 * each byte as two hex digits, and an ASCII column. An empty array prints only the header row.
	 */
	public static void DumpHex(byte[] aData)
	{
		char[] hexSymbols = new char[]{
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

		StringBuilder offs = new StringBuilder();
		StringBuilder hexa = new StringBuilder();
		StringBuilder ascii = new StringBuilder();
		// The first row's offset is written here as 0000:; each later offset is built when the row
		// before it closes.
		offs.append(hexSymbols[0])
			.append(hexSymbols[0])
			.append(hexSymbols[0])
			.append(hexSymbols[0])
			.append(':');

		Log.e(TAG, "Offs  x0 x1 x2 x3 x4 x5 x6 x7 x8 x9 xA xB xC xD xE xF \"      ASCII     \"");
		int i = 0;
		for (; i < aData.length; ++i) {
			// Bytes are signed, so this test rejects 0x80 to 0xFF as well as control characters
			// and the space itself, and all of them show as a blank in the ASCII column.
			if (aData[i] > (byte)' ' &&
				aData[i] < (byte)127) {
				ascii.append((char) aData[i]);
			}
			else
				ascii.append(' ');
			// The shift keeps the sign on negative bytes, but masking with 0x0F picks out just one
			// nibble, so byte -1 prints as FF.
			hexa.append(' ')
				.append(hexSymbols[((int)aData[i] >> 4) & 0x0F])
				.append(hexSymbols[((int)aData[i] >> 0) & 0x0F]);
			
			// A row closes after every sixteenth byte (index 15, 31 and so on). It is logged and
			// the three builders start over.
			if ((i & 0x0F) == 0x0F) {
				Log.e(TAG, new StringBuilder("").append(offs.toString())
								   .append(hexa.toString())
								   .append(" \"")
								   .append(ascii.toString())
								   .append("\"").toString());
				offs = new StringBuilder();
				hexa = new StringBuilder();
				ascii = new StringBuilder();
				// The next offset is prepared only if more bytes follow. It is i + 1 in four hex
				// digits, so index 15 gives 0010:, and offsets past FFFF wrap because only four
				// nibbles are printed.
				if ((i + 1) != aData.length) {
					offs.append(hexSymbols[((i + 1) >> 12) & 0x0F])
						.append(hexSymbols[((i + 1) >>  8) & 0x0F])
						.append(hexSymbols[((i + 1) >>  4) & 0x0F])
						.append(hexSymbols[((i + 1) >>  0) & 0x0F])
						.append(':');
				}
			}
		}
		// A trailing partial row is padded with __ cells to sixteen columns before it is logged.
		// With 20 bytes, i ends at 20, so twelve pads follow the four real bytes of row 0010. A
		// length that is a multiple of sixteen skips this, because its last row was already
		// logged.
		if ((i & 0x0F) != 0) {
			do {
				hexa.append(" __");
				++i;
			} while ((i & 0x0F) != 0);
			Log.e(TAG, new StringBuilder("").append(offs.toString())
							   .append(hexa.toString())
							   .append(" \"")
							   .append(ascii.toString())
							   .append("\"").toString());
		}
	}

	/**
	 * Each verification is handed to the platform's default HostnameVerifier, so the result is
	 * exactly that verifier's answer.
	 */
	public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
		    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	public Activity mCachedActivity = null;
	private String uniqueID = null;

	/**
	 * Resets the progress, trust-manager, font and window caches to their starting values. The
	 * progress maximum starts at 100 until showProgressDialog sets it.
	 */
	public CDAndroidJavaUtils()
	{
		mNotificationIDs = null;

		mOrigTrustManager = null;
		mLastTrustManagerWasIgnorer = false;
		mPreviousSocketFactory = null;
		mIgnoringSocketFactory = null;

		mProgressNotification = null;
		mMissedProgressBumps = 0;
		mProgressMax = 100;
		mCurrentProgress = 0;

		mFontMap = null;
		mWindowMgr = null;
		mDeprecatedProgressDialog = null;

	}

	/**
	 * Selector codes for getSystemInt. Each getter numbers its own codes from 1, so a value means
	 * different things per getter: 1 is ROTATION here, DOWNLOAD_CACHE_SIZE for getSystemLong and
	 * INTERNAL_PATH for getSystemString.
	 */
	public final int ANDROID_INT_ROTATION = 1;
	public final int ANDROID_INT_STATUS_BAR_TOP = 2;
	public final int ANDROID_INT_TITLE_BAR_TOP = 3;
	public final int ANDROID_INT_PADDING_TOP = 4;
	public final int ANDROID_INT_DISPLAY_WIDTH = 5;
	public final int ANDROID_INT_DISPLAY_HEIGHT = 6;
	public final int ANDROID_INT_NUM_CPU_CORES = 7;
	public final int ANDROID_INT_RAM_AVAILABLE = 8;
	public final int ANDROID_INT_VERSION_CODE = 9;
	public final int ANDROID_INT_SDK_VERSION = 10;
	public final int ANDROID_INT_FACEBOOK_VERSION = 11;
	public final int ANDROID_INT_SCREEN_ORIENTATION = 12;
	/**
	 * Codes for getSystemLong, which returns -1 for any other value.
	 */
	public final int ANDROID_LONG_DOWNLOAD_CACHE_SIZE = 1;
	public final int ANDROID_LONG_TOTAL_KERNEL_MEMORY = 2;
	/**
	 * Codes for getSystemString. Any code without a case there, such as ANDROID_STR_ANDROID_ID or
	 * ANDROID_STR_CPU_ABI2, yields the empty string.
	 */
	public final int ANDROID_STR_INTERNAL_PATH = 1;
	public final int ANDROID_STR_EXTERNAL_PATH = 2;
	public final int ANDROID_STR_MODEL = 3;
	public final int ANDROID_STR_PRODUCT = 4;
	public final int ANDROID_STR_MANUFACTURER = 5;
	public final int ANDROID_STR_ANDROID_ID = 6;
	public final int ANDROID_STR_LANGAUGE = 7;
	public final int ANDROID_STR_COUNTRY = 8;
	public final int ANDROID_STR_APP_VERSION = 9;
	public final int ANDROID_STR_DOWNLOADS_DIR = 10;
	public final int ANDROID_STR_RANDOM_UUID = 11;
	public final int ANDROID_STR_PACKAGE_NAME = 12;
	public final int ANDROID_STR_APK_KEY_HASH = 13;
	public final int ANDROID_STR_OS_VERSION = 14;
	public final int ANDROID_STR_OS_CODENAME = 15;
	public final int ANDROID_STR_BRAND = 16;
	public final int ANDROID_STR_CPU_ABI = 17;
	public final int ANDROID_STR_CPU_ABI2 = 18;
	public final int ANDROID_STR_DISPLAY = 19;
	public final int ANDROID_STR_KEYBOARD = 20;
	public final int ANDROID_STR_INSTALLER = 21;
	public final int ANDROID_STR_LANGUAGE_SCRIPT = 22;
	public final int ANDROID_STR_LOCALE_LIST = 23;
	public final int ANDROID_STR_DEVICE = 24;

	private final String deprecated_CPU_ABI = Build.CPU_ABI;
	private final String deprecated_CPU_ABI2 = Build.CPU_ABI2;

	/**
	 * Name of the SharedPreferences file behind the get/put helpers and the first-run marker.
	 */
	private final String PREF_PRIVATE_ID = "CD_PRIVATE_PREFS";
	/**
	 * A key whose mere presence records that getSystemBool(ANDROID_BOOL_IS_FIRST_RUN) has already
	 * answered true once.
	 */
	private final String PREF_FIRST_RUN = "FIRST_RUN";
	/**
	 * Codes for getSystemBool, which returns false for any other value.
	 */
	public final int ANDROID_BOOL_EXT_STORAGE_AVAIL = 1;
	public final int ANDROID_BOOL_EXT_STORAGE_WRITABLE = 2;
	public final int ANDROID_BOOL_NETWORK_AVAIL = 3;
	public final int ANDROID_BOOL_IS_FINISHING = 4;
	public final int ANDROID_BOOL_IS_DEBUGGABLE = 5;
	public final int ANDROID_BOOL_IS_FIRST_RUN = 6;
	/**
	 * Codes for getSystemFloat, which returns 0 for any other value.
	 */
	public final int ANDROID_FLOAT_XDPI = 1;
	public final int ANDROID_FLOAT_YDPI = 2;

	/**
	 * Serves both as the SharedPreferences file name and as the single key inside it that holds
	 * the comma-separated hex list of scheduled alarm IDs.
	 */
	private final String PREF_ALARM_NOTIFICATIONS = "CD_ALARMS";

	/**
	 * setIconIndex reads assets/icons.txt at most once. This flag is raised before the read, so a
	 * failed read is not retried and mIconNames stays null.
	 */
	private Boolean mDidParseIcons = false;
	private String[] mIconNames = null;

	/**
	 * Schedules one alarm that fires CDAlarmReceiver with the message, id, channelID and priority
	 * extras, and records its ID so localNotificationRemoveAll can cancel it later. The new ID is
	 * one more than the largest stored ID, so it is 1 when none are stored. Always returns true;
	 * exceptions from the alarm service are not caught here.
	 */
	public boolean localNotificationRegister(String message, String notiTitle, String notiID, String notiDescription, int daysUntilAlert, int hoursUntilAlert, int minutesUntilAlert, int secondsUntilAlert, boolean clearAtEvent) {
		boolean result = true;
		int nextID = 0;
		Context context = getApplicationContext();
		// The persisted ID list is reloaded first, so the new ID is computed against alarms
		// registered in earlier sessions as well.
		parseAlarmNotificationIDs();
		
		for (Integer ID : mNotificationIDs) {
			if (nextID < ID) {
				nextID = ID;
			}
		}
		nextID++;
		mNotificationIDs.add(nextID);
		
		// The delay in milliseconds is computed in long, so large day counts cannot overflow int.
		// For example, 1 day, 2 hours and 30 seconds give 86,400,000 + 7,200,000 + 30,000 =
		// 93,630,000.
		long time = (((secondsUntilAlert * 1000L) +
				 (minutesUntilAlert * 1000L * 60L) +
				 (hoursUntilAlert   * 1000L * 60L * 60L) +
				 (daysUntilAlert    * 1000L * 60L * 60L * 24L)));

		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		Intent alarmIntent = new Intent(context, CDAlarmReceiver.class);
		alarmIntent.putExtra("message", message);
		alarmIntent.putExtra("id", nextID);
		alarmIntent.putExtra("channelID", notiID);
		alarmIntent.putExtra("priority", notiDescription);
	
		// The ID doubles as the PendingIntent request code, which keeps each alarm's PendingIntent
		// distinct. FLAG_UPDATE_CURRENT replaces the extras if that code is reused.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nextID, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		// With clearAtEvent the alarm repeats and uses the same delay as its interval; otherwise
		// it fires once. RTC_WAKEUP counts from wall-clock time and wakes the device.
		if (clearAtEvent) {
			manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, time, pendingIntent);
		}
		else {
			// From API 23, setAndAllowWhileIdle lets the one-shot alarm fire during Doze; older
			// releases fall back to set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
			}
			else {
			manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
			}
		}
		
		// The list is saved after adding, so the new ID survives a restart.
		commitAlarmNotificationIDs();
		return result;		
	}
	
	/**
	 * Cancels every alarm whose ID is stored, clears all notifications this app has posted, and
	 * stores an empty list. Errors are logged and swallowed, so the result is always true.
	 */
	public boolean localNotificationRemoveAll() {
		boolean result = true;
		Context context = getApplicationContext();

		try {
			parseAlarmNotificationIDs();

			AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
			// This intent carries no extras. PendingIntent matching compares component, action and
			// data but not extras, so with the stored request code it still finds each registered
			// alarm.
			Intent alarmIntent = new Intent(context, CDAlarmReceiver.class);

			for (Integer ID : mNotificationIDs) {
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
				manager.cancel(pendingIntent);
			}

			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll removes every notification of this app, including the progress
			// notification if one is showing.
			notificationManager.cancelAll();

			mNotificationIDs = new ArrayList<Integer>();
			commitAlarmNotificationIDs();
		} catch (Exception ex) {
			Log.e(TAG, "Error in localNotificationRemoveAll");
			Log.e(TAG, "Error: " + ex.toString());
			Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
		}
		return result;
	}

	/**
	 * In-memory copy of the stored alarm IDs. parseAlarmNotificationIDs rebuilds it from
	 * preferences before each register or remove.
	 */
	private ArrayList<Integer> mNotificationIDs = null;
	/**
	 * Rebuilds mNotificationIDs from the stored string by parsing each comma-separated piece as
	 * hex, so 1,a,1a gives 1, 10 and 26. Empty pieces are skipped, so an empty or missing value
	 * yields an empty list. A piece that is not hex throws NumberFormatException.
	 */
	private void parseAlarmNotificationIDs() {
		System.gc();
		System.runFinalization();
		System.gc();
		
		mNotificationIDs = new ArrayList<Integer>();
		
		Context context = getApplicationContext();
		// Reads and writes of the alarm list both lock on the LifeCycleEvents game instance, which
		// orders them against commitAlarmNotificationIDs.
		synchronized(LifeCycleEvents.getGameInstance()) {
			SharedPreferences settings = context.getSharedPreferences(PREF_ALARM_NOTIFICATIONS, 0);
			if (settings != null) {
				String IDs = settings.getString(PREF_ALARM_NOTIFICATIONS, "");
				if (IDs != null) {
					String[] splitIDs = IDs.split(",", -1);
					for (String intAsString : splitIDs) {
						if (intAsString.length() > 0) {
							Integer newInt = Integer.valueOf(intAsString, 16);
							mNotificationIDs.add(newInt);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Writes mNotificationIDs back as lowercase hex joined by commas, which is exactly the format
	 * parseAlarmNotificationIDs reads; 1, 10 and 26 are stored as 1,a,1a. commit() writes
	 * synchronously.
	 */
	private void commitAlarmNotificationIDs() {
		// The capacity is sized at nine characters per ID: up to eight hex digits plus a comma.
		StringBuilder joinedString = new StringBuilder(mNotificationIDs.size() * 9);
		// first turns true once an ID has been written, and from then on each ID is preceded by a
		// comma.
		boolean first = false;
		for (int ID : mNotificationIDs) {
			if (first) {
				joinedString.append(",");
			}
			joinedString.append(Integer.toString(ID, 16));
			first = true;
		}

		Context context = getApplicationContext();
		synchronized(LifeCycleEvents.getGameInstance()) {
			SharedPreferences settings = context.getSharedPreferences(PREF_ALARM_NOTIFICATIONS, 0);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(PREF_ALARM_NOTIFICATIONS, joinedString.toString());
				editor.commit();
			}
		}
	}
	
	/**
	 * Trust-manager state shared by the GET and POST tasks. mOrigTrustManager also serves as the
	 * set-up-done flag, mLastTrustManagerWasIgnorer records which factory is installed as the
	 * process-wide HttpsURLConnection default, and mPreviousSocketFactory is the default seen
	 * before any switch.
	 */
	private X509TrustManager mOrigTrustManager = null;
	private boolean mLastTrustManagerWasIgnorer = false;
	private SSLSocketFactory mPreviousSocketFactory = null;
	private SSLSocketFactory mIgnoringSocketFactory = null;
	/**
	 * Builds mIgnoringSocketFactory from a TLS context whose only trust manager wraps the platform
	 * default X509 trust manager and forwards each client, server and issuer call to it unchanged.
	 * It also captures the current default socket factory so that a later request can switch back.
	 * Failures are logged. If the factory lookup fails, mOrigTrustManager stays null and the tasks
	 * call this again on their next secure request.
	 */
	private void SetUpIgnoringSocketFactory()
	{
		TrustManagerFactory trustManagerFactory = null;
		try {
			trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trusted certificates.
			trustManagerFactory.init((KeyStore)null);
		} catch (Exception ex) {
			Log.e(TAG, "Error in SetUpIgnoringSocketFactory");
			Log.e(TAG, "Error: " + ex.toString());
			Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
		}

		TrustManager[] trustManagers = null;
		if (trustManagerFactory != null) {
			// Takes the first trust manager and casts it to X509TrustManager. The anonymous
			// wrapper below reads this field on every call.
			mOrigTrustManager = (X509TrustManager)trustManagerFactory.getTrustManagers()[0];
			// Captured before any switch, so it is the factory to restore when a request does not
			// set IGNORE_INVALID_CERT.
			mPreviousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			trustManagers = new TrustManager[] { new X509TrustManager() {
				@Override 
				public void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException {
					mOrigTrustManager.checkClientTrusted(cert, s);
				}

				@Override 
				public void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {
					mOrigTrustManager.checkServerTrusted(cert, s);
				}

				@Override 
				public X509Certificate[] getAcceptedIssuers() {
					return mOrigTrustManager.getAcceptedIssuers();
				}
			}
			};
		}
	
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// If trustManagers is still null because the factory lookup failed, init falls back to
			// the default trust managers.
			sslContext.init(null, trustManagers, null);
		} catch (Exception ex) {
			Log.e(TAG, "Error in SetUpIgnoringSocketFactory");
			Log.e(TAG, "Error: " + ex.toString());
			Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
		}

		if (sslContext != null) {
			mIgnoringSocketFactory = sslContext.getSocketFactory();
		}
	}

	/**
	 * Returns true if aKey exists in the private preferences file, whatever type was stored under
	 * it.
	 */
	public boolean hasSharedPref(String aKey) {
		Context context = getApplicationContext();
		SharedPreferences settings = context.getSharedPreferences(PREF_PRIVATE_ID, 0);
		return settings.contains(aKey);
	}
	
	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background,
	 * unlike the commit() used for alarms and the first-run marker.
	 */
	public void putSharedPrefInt(String aKey, int aValue) {
		Context context = getApplicationContext();
		SharedPreferences settings = context.getSharedPreferences(PREF_PRIVATE_ID, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(aKey, aValue);
		editor.apply();
	}

	public void putSharedPrefString(String aKey, String aValue) {
		Context context = getApplicationContext();
		SharedPreferences settings = context.getSharedPreferences(PREF_PRIVATE_ID, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(aKey, aValue);
		editor.apply();
	}

	/**
	 * Returns aDefault when the key is absent. A key holding a non-int value makes
	 * SharedPreferences throw ClassCastException.
	 */
	public int getSharedPrefInt(String aKey, int aDefault) {
		Context context = getApplicationContext();
		SharedPreferences settings = context.getSharedPreferences(PREF_PRIVATE_ID, 0);
		return settings.getInt(aKey, aDefault);
	}

	/**
	 * Returns aDefault when the key is absent.
	 */
	public String getSharedPrefString(String aKey, String aDefault) {
		Context context = getApplicationContext();
		SharedPreferences settings = context.getSharedPreferences(PREF_PRIVATE_ID, 0);
		return settings.getString(aKey, aDefault);
	}
	
	/**
	 * Progress UI for releases below API 26; it is null whenever no dialog is showing.
	 */
	private ProgressDialog mDeprecatedProgressDialog = null;
	/**
	 * Builds and shows the dialog used below API 26. An empty message leaves the dialog without
	 * text, and a non-positive aMax keeps ProgressDialog's own default maximum. showProgressDialog
	 * calls this on the UI thread.
	 */
	private void deprecatedCreateProgressDialog(String aMessage, int aMax, boolean aHorizontalStyle) {
		mDeprecatedProgressDialog = new ProgressDialog(this);
		if (aMessage.length() > 0) {
			mDeprecatedProgressDialog.setMessage(aMessage);
		}
		mDeprecatedProgressDialog.setProgressStyle(aHorizontalStyle ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
		if (aMax > 0) {
			mDeprecatedProgressDialog.setProgress(0);
			mDeprecatedProgressDialog.setMax(aMax);
		}
		mDeprecatedProgressDialog.show();
	}
	
	private void deprecatedSetProgressDialogMessage(String aMessage) {
		if (mDeprecatedProgressDialog != null) {
			mDeprecatedProgressDialog.setMessage(aMessage);
		}
	}

	/**
	 * Bumps that arrive while no dialog exists are added to mMissedProgressBumps. They are applied
	 * in one step, ahead of the current bump, once a dialog is present: bumps of 3 and 4 before
	 * creation and 5 after it move the bar to 12.
	 */
	private void deprecatedBumpProgressDialog(int aBump) {
		if (mDeprecatedProgressDialog != null) {
			if (mMissedProgressBumps > 0) {
				mDeprecatedProgressDialog.incrementProgressBy(mMissedProgressBumps);
				mMissedProgressBumps = 0;
			}
			mDeprecatedProgressDialog.incrementProgressBy(aBump);
		}
		else {
			mMissedProgressBumps += aBump;
		}
	}

	/**
	 * Dismisses and forgets the dialog, so later bumps are held back until the next dialog is
	 * created.
	 */
	private void deprecatedHideProgressDialog() {
		if (mDeprecatedProgressDialog != null) {
			mDeprecatedProgressDialog.dismiss();
			mDeprecatedProgressDialog = null;
		}
	}

	/**
	 * Returns the free bytes available to the app minus a four-block reserve. With 4096-byte
	 * blocks and 1000 free blocks that is 996 × 4096 = 4,079,616. The product is taken in long
	 * because availableBlocks is long.
	 */
	private long deprecatedGetAvailableSpace(StatFs stat) {
		long availableBlocks = stat.getAvailableBlocks() - 4;
		return stat.getBlockSize() * availableBlocks;
	}

	/**
	 * The form used below API 28 for ANDROID_STR_APK_KEY_HASH: a SHA-1 hash of each signing
	 * certificate, Base64 encoded, trimmed and joined by commas.
	 */
	private String deprecatedGetPackageSignatures() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
		Signature[] sigArray = getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		String result = "";
		for (Signature sig : sigArray) {
			// SHA is the standard alias for SHA-1. It gives a 20-byte digest, which encodes to 28
			// Base64 characters.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(sig.toByteArray());
			if (result.length() > 0) {
				result += ",";
			}
			result += Base64.encodeToString(md.digest(), Base64.DEFAULT);
			// trim removes the line break that Base64.DEFAULT appends after the encoded digest.
			result = result.trim();
		}
		return result;
	}

	/**
	 * Uses the PackageInfoFlags overload from API 33 and the int-flag overload below that. Both
	 * throw NameNotFoundException for a package that is not installed.
	 */
	private PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
		}
		return deprecatedGetPackageInfo(packageName, flags);
	}

	private PackageInfo deprecatedGetPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return getApplicationContext().getPackageManager().getPackageInfo(packageName, flags);
	}

	/**
	 * Applies the same version split as getPackageInfo, for activity queries.
	 */
	private List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(flags));
		}
		return deprecatedQueryIntentActivities(intent, flags);
	}

	private List<ResolveInfo> deprecatedQueryIntentActivities(Intent intent, int flags) {
		return getApplicationContext().getPackageManager().queryIntentActivities(intent, flags);
	}

	private int depricatedGetVersionCode(PackageInfo info) {
		return info.versionCode;
	}

	/**
	 * Returns the public Downloads directory on shared storage. getSystemString calls this only
	 * below API 29.
	 */
	private File deprecatedGetExternalStorage() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * Returns the package that installed this app, or null when none is recorded; this is used
	 * below API 30.
	 */
	private String deprecatedGetInstallerPackageName() {
		return getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
	}

	/**
	 * External storage counts as available when it is mounted either read-write or read-only.
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * External storage counts as writable only when it is mounted read-write.
	 */
	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Fetched lazily and reused by the display helpers that run below API 30.
	 */
	private WindowManager mWindowMgr = null;

	/**
	 * getMetrics on the default display reports the area available to the app, which can exclude
	 * system decorations. The getRealMetrics calls elsewhere report the full display.
	 */
	private void getDepricatedMetrics(DisplayMetrics metrics) {
		if (mWindowMgr == null) {
			mWindowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		}
		mWindowMgr.getDefaultDisplay().getMetrics(metrics);
	}

	/**
	 * API 30 path: full real metrics of the display this activity is on.
	 */
	private void getDepricatedMetrics_30(DisplayMetrics metrics) {
		getDisplay().getRealMetrics(metrics);
	}

	/**
	 * Returns the rotation of the default display as a Surface.ROTATION_ value from 0 to 3. It is
	 * used before API 30, where Activity.getDisplay is not available.
	 */
	private int getDepricatedRotation() {
		if (mWindowMgr == null) {
			mWindowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowMgr.getDefaultDisplay().getRotation();
	}

	/**
	 * Full physical width in pixels, including system bars, taken from getRealMetrics; used below
	 * API 30.
	 */
	private int getDepricatedWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		return metrics.widthPixels;
	}

	private int getDepricatedWidth_30() {
		DisplayMetrics metrics = new DisplayMetrics();
		getDisplay().getRealMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Full physical height in pixels, including system bars, taken from getRealMetrics; used below
	 * API 30.
	 */
	private int getDepricatedHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		return metrics.heightPixels;
	}

	private int getDepricatedHeight_30() {
		DisplayMetrics metrics = new DisplayMetrics();
		getDisplay().getRealMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Guards mProgressNotification. The builder is created, changed and posted on different
	 * threads, so every access to it takes this lock.
	 */
	private final Object mProgressSyncLock = new Object();
	/**
	 * A fixed ID, so each post replaces the single progress notification instead of adding another
	 * one.
	 */
	private static final int PROGRESS_NOTIFICATION_ID = 9001;
	private NotificationCompat.Builder mProgressNotification = null;
	/**
	 * Total of the bumps received while no progress UI existed; it is added in on the next bump.
	 */
	private int mMissedProgressBumps = 0;
	private int mProgressMax = 100;
	private int mCurrentProgress = 0;

	/**
	 * Typeface cache keyed by the packed font, bold and italic ID built in setUpTextPaint.
	 */
	private HashMap<Integer, Typeface> mFontMap = null;
	private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	/**
	 * Decodes the bytes as UTF-8. Malformed sequences become the U+FFFD replacement character
	 * instead of throwing.
	 */
	public String NewStringUTF8(byte[] bytes) {
		return new String(bytes, UTF8_CHARSET);
	}

	/**
	 * Builds an anti-aliased, left-aligned TextPaint whose line height (descent minus ascent) fits
	 * within aSize pixels. It starts at aSize scaled by the display density and steps the text
	 * size down one pixel at a time until the line fits. aFont 0 to 3 select the default,
	 * monospace, serif and sans-serif faces; any other value uses the default face.
	 */
	private TextPaint setUpTextPaint(int aSize, int aFont, boolean aBold, boolean aItalic) {
		DisplayMetrics metrics = new DisplayMetrics();
		int style = Typeface.NORMAL;
		if (aBold) {
			style = style | Typeface.BOLD;
		}
		if (aItalic) {
			style = style | Typeface.ITALIC;
		}

		if (mFontMap == null) {
			mFontMap = new HashMap<Integer, Typeface>();
		}

		Typeface typeFace;
		
		// The cache key is the low two bits of aFont, plus 4 for bold and 8 for italic, so serif
		// bold italic is 2 | 4 | 8 = 14.
		int hashID = (aFont & 0x3);
		if (aBold) {
			hashID |= 0x4;
		}
		if (aItalic) {
			hashID |= 0x8;
		}

		if (mFontMap.containsKey(hashID)) {
			typeFace = mFontMap.get(hashID);
		}
		else {
			switch (aFont) {
				case 0:
					typeFace = Typeface.create(Typeface.DEFAULT, style);
					break;
				case 1:
					typeFace = Typeface.create(Typeface.MONOSPACE, style);
					break;
				case 2:
					typeFace = Typeface.create(Typeface.SERIF, style);
					break;
				case 3:
					typeFace = Typeface.create(Typeface.SANS_SERIF, style);
					break;
				default:
					typeFace = Typeface.create(Typeface.DEFAULT, style);
					break;
			}
			mFontMap.put(hashID, typeFace);
		}

		float dpi = 0.0f;
		// Density scale: API 31 and later divide densityDpi by the 160 dpi baseline, so 480 dpi
		// gives 3.0. Older releases read the same scale from DisplayMetrics.density.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			dpi = getResources().getConfiguration().densityDpi / 160.0f;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getDepricatedMetrics_30(metrics);
			dpi = metrics.density;
		}
		else {
			getDepricatedMetrics(metrics);
			dpi = metrics.density;
		}

		float newSize = aSize * dpi;
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		paint.setTypeface(typeFace);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		float lineHeight = 0;
		// With aSize 20 and a scale of 3.0 the first try is 60 px. Each pass measures and then
		// lowers newSize by one, so the paint keeps the last size tried, which is the first one
		// whose line height is at most 20. The loop always runs at least once.
		do {
			paint.setTextSize(newSize);
			lineHeight = paint.descent() - paint.ascent();
			newSize--;
		} while (lineHeight > aSize);
		return paint;
	}
	
	/**
	 * Renders text into an ARGB_8888 bitmap of aTargetWidth × aTargetHeight. It returns the width,
	 * the height and then the pixels row by row as ARGB ints, so the array length is width ×
	 * height + 2. The baseline sits at -ascent, which puts the top of the tallest glyphs on row 0,
	 * alignLeft is the x offset, and text wider than the target is clipped.
	 */
	public int[] textAsBitmap(String text, int aSize, int aAlpha, int aRed, int aGreen, int aBlue, int aFont, boolean aBold, boolean aItalic, int aTargetWidth, int aTargetHeight, int alignLeft, int alignTop) {
		int color = Color.argb(aAlpha, aRed, aGreen, aBlue);
		TextPaint paint = setUpTextPaint(aSize, aFont, aBold, aItalic);
		paint.setColor(color);

		// Both target dimensions must be positive, or createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(aTargetWidth, aTargetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, alignLeft, -paint.ascent(), paint);
		int[] out = new int[aTargetWidth * aTargetHeight + 2];

		// first two elements are the width and height
		out[0] = aTargetWidth;
		out[1] = aTargetHeight;

		// read in pixels
		bitmap.getPixels(out, 2, aTargetWidth, 0, 0, aTargetWidth, aTargetHeight);

		// The pixels have already been copied out, so the bitmap's memory can be released right
		// away.
		bitmap.recycle();
		return out;
	}
	
	/**
	 * Uses the same layout as textAsBitmap, but renders into an ALPHA_8 bitmap, so each pixel is
	 * one coverage byte, row by row, with no size prefix. Only the alpha component of the colour
	 * affects the bytes.
	 */
	public byte[] textAsGreyBitmap(String text, int aSize, int aAlpha, int aRed, int aGreen, int aBlue, int aFont, boolean aBold, boolean aItalic, int aTargetWidth, int aTargetHeight, int alignLeft, int alignTop) {
		int color = Color.argb(aAlpha, aRed, aGreen, aBlue);
		TextPaint paint = setUpTextPaint(aSize, aFont, aBold, aItalic);
		paint.setColor(color);

		Bitmap bitmap = Bitmap.createBitmap(aTargetWidth, aTargetHeight, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, alignLeft, -paint.ascent(), paint);
		// One byte per pixel, for example 1024 bytes for a 64 × 16 target.
		ByteBuffer b = ByteBuffer.allocate(aTargetWidth * aTargetHeight);

		// read in pixels
		bitmap.copyPixelsToBuffer(b);
		byte[] out = b.array();
		bitmap.recycle();
		return out;
	}

	/**
	 * Returns {text width, line height, ascent, descent} for the paint that setUpTextPaint builds;
	 * ascent is negative, as Paint reports it. An aTextLength of -1, or one longer than the text,
	 * measures the whole string. Empty text measures 0 wide but still gets the line metrics.
	 */
	public float[] textAsBitmapDimensions(String text, int aSize, int aFont, boolean aBold, boolean aItalic, int aTextLength, boolean keepTrailingWhiteSpace, boolean dropLeadingWhiteSpace) {
		// trailing first
		if (aTextLength != -1 && aTextLength <= text.length()) {
			// Unless trailing whitespace is kept, the cut point backs up over it, so Hi followed
			// by two spaces with length 4 measures as Hi.
			if (!keepTrailingWhiteSpace) {
				while((aTextLength > 0) && Character.isWhitespace(text.charAt(aTextLength - 1))) {
					--aTextLength;
				}
			}
			text = text.substring(0, aTextLength);
		}
		TextPaint paint = setUpTextPaint(aSize, aFont, aBold, aItalic);

		float[] systemResults = new float[4];
		systemResults[1] = paint.descent() - paint.ascent();
		systemResults[0] = text.length() == 0 ? 0.0f : paint.measureText(text);
		systemResults[2] = paint.ascent();
		systemResults[3] = paint.descent();

		return systemResults;
	}
	
	/**
	 * Returns how many characters of text fit on one line of aMaxWidth pixels. It measures ever
	 * longer prefixes until one reaches the width. If none does, it returns the whole length;
	 * otherwise it returns the length of that first prefix, optionally pulled back to before the
	 * last word-ending whitespace and pushed past any whitespace that follows. text must not be
	 * empty, because its first character is read unconditionally.
	 */
	public int calculateWrapLength(String text, int aTextLength, int aSize, int aFont, boolean aBold, boolean aItalic, float aMaxWidth, boolean aDoWordWrap, boolean aDropLeadingWhiteSpace, boolean aDropTrailingWhiteSpace, boolean aDropInnerWhiteSpace) {
		int wrappedLength = 0;
		// An aTextLength of -1 means the whole string; any other value must lie within the
		// string's length.
		if (aTextLength != -1) {
			text = text.substring(0, aTextLength);
		}
		TextPaint paint = setUpTextPaint(aSize, aFont, aBold, aItalic);		
		// Tracks whether the scan is inside a word. lastSpaceIndex is set each time whitespace
		// follows a word, to one past that whitespace character.
		boolean thisStringIsAWord = !Character.isWhitespace(text.charAt(0));
		float lastWidth = 0.0f;
		int lastSpaceIndex = -1;
		int i = 1;
		// The loop ends one step after the prefix whose width reaches aMaxWidth, so i - 1 below is
		// that prefix's length. A width exactly equal to aMaxWidth counts as not fitting.
		for (; i <= text.length() && lastWidth < aMaxWidth; ++i) {
			if (thisStringIsAWord) {
				if (Character.isWhitespace(text.charAt(i - 1))) {
					thisStringIsAWord = false;
					lastSpaceIndex = i;
				}
			}
			else {
				if (!Character.isWhitespace(text.charAt(i - 1))) {
					thisStringIsAWord = true;
				}
			}

			lastWidth = paint.measureText(text.substring(0,i));
		}

		wrappedLength = i - 1;
		// Worked case: for ab cd with prefix widths 10, 20, 25 and 35 and aMaxWidth 30, the scan
		// stops at length 4. Word wrap backs up to the space, giving 2, and dropping leading
		// whitespace skips that space, giving 3, which covers "ab " and leaves cd for the next
		// line.
		if (lastWidth < aMaxWidth) {
			wrappedLength = text.length();
		}
		else {
			if (aDoWordWrap && (lastSpaceIndex != -1)) {
				wrappedLength = lastSpaceIndex - 1;
			}
			if (aDropLeadingWhiteSpace) {
				while(wrappedLength < text.length() && Character.isWhitespace(text.charAt(wrappedLength))) {
					++wrappedLength;
				}
			}
		}

		return wrappedLength;
	}

	/**
	 * Returns true if at least one activity declaring the default category can view the URL;
	 * MATCH_DEFAULT_ONLY limits the query to such activities.
	 */
	public boolean hasBrowserIntent(String url) {
		PackageManager packageManager = getApplicationContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		List<ResolveInfo> list = queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Checks for an activity that accepts a multi-attachment message/rfc822 send, the same action
	 * and type that sendEmail uses when it attaches several files.
	 */
	public boolean isMailClientPresent(){
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("message/rfc822");

		PackageManager packageManager = getApplicationContext().getPackageManager();
		List<ResolveInfo> list = queryIntentActivities(intent, 0);

		return list.size() != 0;
	}
	
	/**
	 * Serialises every system feature into a JSON array of objects with flags, name, GLESversion
	 * and version. A FeatureInfo with a null name is the OpenGL ES entry, so it gets an empty name
	 * and its reqGlEsVersion, while named features get GLESversion 0. version is 0 below API 24.
	 * An entry whose properties fail to add is still appended as it stands.
	 */
	public String getSystemFeaturesJSON() {
		FeatureInfo[] features = getApplicationContext().getPackageManager().getSystemAvailableFeatures();
		JSONArray retJSON = new JSONArray();
		for (FeatureInfo feature : features) {
			JSONObject tempJSON = new JSONObject();
			try {
				tempJSON.put("flags",feature.flags);
				if (feature.name != null) {
					tempJSON.put("name", feature.name);
					tempJSON.put("GLESversion", 0);
				}
				else {
					tempJSON.put("name", "");
					tempJSON.put("GLESversion", feature.reqGlEsVersion);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					tempJSON.put("version",feature.version);
				}
				else{
					tempJSON.put("version",0);	
				}
			} catch (JSONException e) {
				Log.e(TAG, "Unable to add feature properties to JSONObject", e);

			}
			retJSON.put(tempJSON);
		}			
		return retJSON.toString();
	}
	
	/**
	 * Returns true when the system declares the feature string checked here.
	 */
	public boolean isGooglePlayGamesForPC() {
	    PackageManager packageManager = getPackageManager();
	    return packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
	}
	/**
	 * Answers the yes/no device question selected by an ANDROID_BOOL_ code.
	 */
	public boolean getSystemBool(int type) {
		boolean boolResult = false;
		switch (type) {
			case ANDROID_BOOL_EXT_STORAGE_AVAIL: {
				String state = Environment.getExternalStorageState();
				boolResult = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
			}
			break;
			case ANDROID_BOOL_EXT_STORAGE_WRITABLE: {
				String state = Environment.getExternalStorageState();
				boolResult = Environment.MEDIA_MOUNTED.equals(state);
			}
			break;
			case ANDROID_BOOL_NETWORK_AVAIL:
				boolResult = isNetworkAvailable();
			break;
			case ANDROID_BOOL_IS_FINISHING:
				boolResult = isFinishing();
			break;
			case ANDROID_BOOL_IS_DEBUGGABLE:
				// Reads FLAG_DEBUGGABLE from the manifest's application flags.
				return ((getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			// Returns true only on the very first call for this app's data. The marker is written
			// with commit(), synchronously, so every later call, even in a later run, finds it and
			// returns false. Clearing the app's data resets it.
			case ANDROID_BOOL_IS_FIRST_RUN: {
				Context context = getApplicationContext();
				SharedPreferences settings = context.getSharedPreferences(PREF_PRIVATE_ID, 0);
				if (!settings.contains(PREF_FIRST_RUN)) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(PREF_FIRST_RUN, false);
					editor.commit();
					boolResult = true;
				}
			}
			break;
		}
		return boolResult;
	}
	
	/**
	 * Returns horizontal or vertical density. From API 31 both codes return the configuration's
	 * densityDpi, a single bucketed value. Earlier releases return the display's measured xdpi or
	 * ydpi, which can differ from each other.
	 */
	public float getSystemFloat(int type) {
		float floatResult = 0.0f;
		switch (type) {
			case ANDROID_FLOAT_XDPI:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    			floatResult = getResources().getConfiguration().densityDpi;
                                		}
                                		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    			DisplayMetrics metrics = new DisplayMetrics();
                                    			getDepricatedMetrics_30(metrics);
                                    			floatResult = metrics.xdpi;
                                		}
                                		else {
                                    			DisplayMetrics metrics = new DisplayMetrics();
                                    			getDepricatedMetrics(metrics);
                                    			floatResult = metrics.xdpi;
                                		}
					Log.i(TAG,"ANDROID_FLOAT_XDPI "+floatResult);
			break;
			case ANDROID_FLOAT_YDPI:
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    			floatResult = getResources().getConfiguration().densityDpi;
                                		}
                                		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    			DisplayMetrics metrics = new DisplayMetrics();
                                    			getDepricatedMetrics_30(metrics);
                                    			floatResult = metrics.ydpi;
                                		}
                                		else {
                                    			DisplayMetrics metrics = new DisplayMetrics();
                                    			getDepricatedMetrics(metrics);
                                    			floatResult = metrics.ydpi;
					}
					Log.i(TAG,"ANDROID_FLOAT_YDPI "+floatResult);
			break;
		}
		return floatResult;
	}
	
	/**
	 * DOWNLOAD_CACHE_SIZE is the free space in the download cache partition, in bytes, minus a
	 * four-block reserve, as in deprecatedGetAvailableSpace. TOTAL_KERNEL_MEMORY is total RAM in
	 * bytes as reported by ActivityManager.
	 */
	public long getSystemLong(int type) {
		long longResult = -1;
		switch (type) {
			case ANDROID_LONG_DOWNLOAD_CACHE_SIZE: {
				File path = Environment.getDownloadCacheDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSizeLong();
				long availableBlocks = stat.getAvailableBlocksLong() - 4;
				longResult = availableBlocks * blockSize;
			}
			break;
			case ANDROID_LONG_TOTAL_KERNEL_MEMORY: {
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				longResult = mi.totalMem;
			}
			break;
		}
		return longResult;
	}
	
	/**
	 * Returns the integer selected by an ANDROID_INT_ code, or -1 for unknown codes and most
	 * failures.
	 */
	public int getSystemInt(int type) {
		int intResult = -1;
		switch (type) {
			case ANDROID_INT_ROTATION:
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					intResult = getDisplay().getRotation();
					}
					else {
						intResult = getDepricatedRotation();
					}
			break;
			// The top of the window's visible frame, which is where content begins below the
			// status bar.
			case ANDROID_INT_STATUS_BAR_TOP: {
				Rect rectangle = new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
				intResult = rectangle.top;
			}
			break;
			case ANDROID_INT_TITLE_BAR_TOP: {
				Window window = getWindow();
				intResult = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
			}
			break;
			case ANDROID_INT_PADDING_TOP:
				intResult = getWindow().getDecorView().getPaddingTop();
			break;
			// From API 31 this is the current window's bounds. Earlier releases report the full
			// real display, including system bars, so the two can differ on the same device.
			case ANDROID_INT_DISPLAY_WIDTH: {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    			intResult = getWindowManager().getCurrentWindowMetrics().getBounds().width();
					}
					else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    			intResult = getDepricatedWidth_30();
					}
                                	else {
                                    			intResult = getDepricatedWidth();
                                	}
				Log.i(TAG,"ANDROID_INT_DISPLAY_WIDTH  :"+intResult);
			}
			break;
			case ANDROID_INT_DISPLAY_HEIGHT: {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    			intResult = getWindowManager().getCurrentWindowMetrics().getBounds().height();
                                		}
                                		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    			intResult = getDepricatedHeight_30();
                                		}
                               		 	else {
                                    		        intResult = getDepricatedHeight();
                                		}
					Log.i(TAG,"ANDROID_INT_DISPLAY_HEIGHT  :"+intResult);
			}
			break;
			// Counts the entries named cpu0 through cpu9 in /sys/devices/system/cpu; the
			// single-digit pattern means at most ten are counted. If the directory cannot be
			// listed, listFiles returns null and the resulting exception falls back to 1.
			case ANDROID_INT_NUM_CPU_CORES:
				try {
					class CpuFilter implements FileFilter {
						@Override
						public boolean accept(File pathname) {
							//Check if filename is "cpu", followed by a single digit number
							if (Pattern.matches("cpu[0-9]", pathname.getName())) {
								return true;
							}
							return false;
						}
					}

					//Get directory containing CPU info
					File dir = new File("/sys/devices/system/cpu/");
					//Filter to only list the devices we care about
					File[] files = dir.listFiles(new CpuFilter());

					intResult = files.length;
				} catch(Exception e) {
					// Default to return 1 core
					intResult = 1;
				}
			break;
			case ANDROID_INT_RAM_AVAILABLE: {
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				// Available RAM in MiB: 2,147,483,648 bytes / 1,048,576 = 2048.
				intResult = (int)(mi.availMem / 1048576L);
			}
			break;
			// getLongVersionCode is cast to int, which keeps only the low 32 bits. On failure the
			// code falls through to break and returns -1.
			case ANDROID_INT_VERSION_CODE:
				 try {
					 PackageInfo info = getPackageInfo(getPackageName(), 0);
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					 	return (int)info.getLongVersionCode();
					 }
					 else {
					 	return depricatedGetVersionCode(info);
					 }
				 } catch (Exception ex) {
					 Log.e(TAG, "Error in getSystemInt():" + ex.toString());
					 Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
				 }
			break;
			case ANDROID_INT_SDK_VERSION:
				intResult = Build.VERSION.SDK_INT;
			break;
			// Returns the version code of the package named in the call, or -1 when that package
			// is not installed.
			case ANDROID_INT_FACEBOOK_VERSION:
				try {
					PackageInfo info = getPackageInfo("com.facebook.katana", 0);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					 	return (int)info.getLongVersionCode();
					}
					else {
						return depricatedGetVersionCode(info);
					}
				} catch (Exception ex) {
						Log.e(TAG, "Error in getSystemInt():" + ex.toString());
						Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
				}
				intResult = -1;
			break;
			// Returns the screenOrientation declared for the first activity listed in this app's
			// package, or -1 when there are no activities or the lookup fails.
			case ANDROID_INT_SCREEN_ORIENTATION:	
				try {
					Context appContext = getApplicationContext();
					PackageManager pm = appContext.getPackageManager();
					PackageInfo packageInfo = getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);
					ActivityInfo[] ai = packageInfo.activities;
					if (ai.length > 0) {
						intResult = ai[0].screenOrientation;
					}
					else {
						intResult = -1;
					}
				} catch (Exception ex) {
					Log.e(TAG, "Error in getSystemInt() " + ex.toString());
					Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
					intResult = -1;
				}
			break;
		}
		return intResult;
	}
	
	/**
	 * Returns the string selected by an ANDROID_STR_ code; unknown codes, and codes with no case
	 * here, give the empty string.
	 */
	public String getSystemString(int type) {
		String stringResult = "";
		switch (type) {
			case ANDROID_STR_INTERNAL_PATH:
				stringResult = getApplicationContext().getFilesDir().getAbsolutePath();
			break;
			case ANDROID_STR_EXTERNAL_PATH:
				stringResult = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
			break;
			case ANDROID_STR_MODEL:
				stringResult = Build.MODEL;
			break;
			case ANDROID_STR_PRODUCT:
				stringResult = Build.PRODUCT;
			break;
			case ANDROID_STR_MANUFACTURER:
				stringResult = Build.MANUFACTURER;
			break;
			case ANDROID_STR_LANGAUGE:
				stringResult = Locale.getDefault().getLanguage();
			break;
			case ANDROID_STR_COUNTRY:
				stringResult = Locale.getDefault().getCountry();
			break;
			// The versionName from the package, which can be null when none is declared. A failed
			// lookup leaves the empty string.
			case ANDROID_STR_APP_VERSION:
				try {
					PackageInfo info = getPackageInfo(getPackageName(), 0);
					stringResult = info.versionName;
				} catch (Exception ex) {
					Log.e(TAG, "Error in getSystemString():" + ex.toString());
					Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
				}
			break;
			case ANDROID_STR_DOWNLOADS_DIR: {
				// From API 29 this branch leaves the result empty. Below that, the public
				// Downloads directory is created if needed and its path is returned.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					
				}
				else {
					File extDownloadDir = deprecatedGetExternalStorage();
					extDownloadDir.mkdirs();
					stringResult = extDownloadDir.getAbsolutePath();
				}
			}
			break;
			case ANDROID_STR_RANDOM_UUID:
				stringResult = UUID.randomUUID().toString();
			break;
			case ANDROID_STR_PACKAGE_NAME:
				stringResult = getApplicationContext().getPackageName();
			break;
			// Each APK signer's certificate is hashed with SHA-1, Base64 encoded and trimmed, and
			// the results are joined with commas, so a single signer yields one 28-character
			// value. A failed lookup or digest returns the exception's name as the text.
			case ANDROID_STR_APK_KEY_HASH:
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						PackageInfo packageInfo = getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
						SigningInfo signingInfo = packageInfo.signingInfo;
						Signature[] sigArray = signingInfo.getApkContentsSigners();
						for (Signature sig : sigArray) {
							MessageDigest md = MessageDigest.getInstance("SHA");
							md.update(sig.toByteArray());
							if (stringResult.length() > 0) {
								stringResult += ",";
							}
							stringResult += Base64.encodeToString(md.digest(), Base64.DEFAULT);
							stringResult = stringResult.trim();
						}
					}
					else {
						stringResult = deprecatedGetPackageSignatures();
					}
				}
				catch (PackageManager.NameNotFoundException pe) {
					stringResult = "NameNotFoundException";
				} catch (NoSuchAlgorithmException ex) {
					stringResult = "NoSuchAlgorithmException";
				}
			break;
			case ANDROID_STR_OS_VERSION:
				stringResult = Build.VERSION.RELEASE;
			break;
			case ANDROID_STR_OS_CODENAME:
				stringResult = Build.VERSION.CODENAME;
			break;
			case ANDROID_STR_BRAND:
				stringResult = Build.BRAND;
			break;
			// All ABIs the device supports, most preferred first, joined with semicolons, for
			// example arm64-v8a;armeabi-v7a;armeabi.
			case ANDROID_STR_CPU_ABI:
				stringResult = TextUtils.join(";", Build.SUPPORTED_ABIS);
			break;
			case ANDROID_STR_DISPLAY:
				stringResult = Build.DISPLAY;
			break;
			// The component name of the current default input method, read from secure settings.
			case ANDROID_STR_KEYBOARD: {
				Context context = getApplicationContext();
				ContentResolver cr = context.getContentResolver ();
				stringResult = Settings.Secure.getString (cr, Settings.Secure.DEFAULT_INPUT_METHOD);
			}
			break;
			// The package name of whatever installed this app, or null when none is recorded. A
			// NameNotFoundException leaves the empty string.
			case ANDROID_STR_INSTALLER: {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					// API level 30
					try {
						InstallSourceInfo installSource = getApplicationContext().getPackageManager().getInstallSourceInfo(getApplicationContext().getPackageName());
						if (installSource != null) {
							stringResult = installSource.getInstallingPackageName();
						}
					} catch (PackageManager.NameNotFoundException nnf) {}
				}
				else {
					stringResult = deprecatedGetInstallerPackageName();
				}
			}
			break;
			case ANDROID_STR_LANGUAGE_SCRIPT:
				stringResult = Locale.getDefault().getScript();
			break;
			// The user's language tags joined by commas, for example en-US,fr-FR; the result is
			// empty below API 24.
			case ANDROID_STR_LOCALE_LIST:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					stringResult = LocaleList.getAdjustedDefault().toLanguageTags();
				}
			break;
			case ANDROID_STR_DEVICE:
				stringResult = Build.DEVICE;
			break;
		}
		return stringResult;
	}

	/**
	 * From API 26 progress is shown as a notification, below that as a ProgressDialog. Bumps made
	 * before the notification exists are kept in mMissedProgressBumps and counted once, with the
	 * next bump.
	 */
	public void bumpProgressDialog(int aBump) {
		// Builder changes happen on the calling thread under the lock; posting the notification is
		// handed to the UI thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final Context fContext = getApplicationContext();
			
			// Bumps deferred earlier are folded into the running total before this one is added: 5
			// held back, then a bump of 10 with the notification present, gives 15.
			if (mMissedProgressBumps > 0) {
				mCurrentProgress += mMissedProgressBumps;
				mMissedProgressBumps = 0;
			}
		
			synchronized(mProgressSyncLock) {
				if (mProgressNotification != null) {
					mCurrentProgress = mCurrentProgress + aBump;
					mProgressNotification.setProgress(mProgressMax, mCurrentProgress, false);
				}
				else {
					mMissedProgressBumps += aBump;
				}
			}
			// Posting happens on the UI thread, and the builder is checked again there because
			// hideProgressDialog may have cleared it in between.
			runOnUiThread(new Runnable() {
				public void run() {
					final NotificationManager notificationManager = (NotificationManager)fContext.getSystemService(Context.NOTIFICATION_SERVICE);
					synchronized(mProgressSyncLock) {
						if (mProgressNotification != null) {
							notificationManager.notify(PROGRESS_NOTIFICATION_ID, mProgressNotification.build());
						}
					}
				}
			});
		}
		else {
			deprecatedBumpProgressDialog(aBump);
		}
	}

	/**
	 * On API 26 and later this cancels the progress notification and drops the builder, so later
	 * bumps are deferred again. Below that it dismisses the dialog.
	 */
	public void hideProgressDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final Context fContext = getApplicationContext();
			runOnUiThread(new Runnable() {
				public void run() {
					final NotificationManager notificationManager = (NotificationManager)fContext.getSystemService(Context.NOTIFICATION_SERVICE);
					synchronized(mProgressSyncLock) {
						if (mProgressNotification != null) {
							notificationManager.cancel(PROGRESS_NOTIFICATION_ID);
							mProgressNotification = null;
						}
					}
				}
			});
			
		}
		else {
			deprecatedHideProgressDialog();
		}
	}

	/**
	 * Starts the in-app review request and returns true at once. Whether the review sheet appears
	 * is decided asynchronously and is never reported back.
	 */
	public boolean askForInAppReview() {
		final Context context = getApplicationContext();
		final Context applicationContext = context.getApplicationContext();

		final Activity activity = this;
		// Creates the manager from the application context, or from the given context if that call
		// returns null.
		final ReviewManager manager = ReviewManagerFactory.create(applicationContext != null ? applicationContext : context);

		// Request the review flow; it fails right away when the official Play Store app is missing.
		Task<ReviewInfo> request = manager.requestReviewFlow();

		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> request) {
				if (request.isSuccessful()) {
					// We got the ReviewInfo object
					ReviewInfo reviewInfo = request.getResult();
					
					Task<Void> flowTask = manager.launchReviewFlow(activity, reviewInfo);
					// Failures of the review flow are ignored.
					flowTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() { @Override public void onFailure(Exception e) { } });

					flowTask.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> doNothingTask) {
							// Nothing to do here...
						}
					});
				}
			}
		});
		
		// The failure callback runs on the main thread and only logs.
		request.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
			public void onFailure(Exception ex) {
				Log.e(TAG, "$$$ CDAndroidJavaUtils.askForReview() is Failed!! $$$" + ex);
			}
		});

		return true;
	}

	/**
	 * Marks the registered GET task as cancelled; the task only notices between reads of the
	 * response body. taskReference must be a ProcessHTTPGetTask, or the cast throws.
	 */
	public void cancelHTTPProcess(Object taskReference, boolean awakeThreadIfSleeping_notUsed) {
		if (taskReference != null) {
			((ProcessHTTPGetTask)taskReference).cancel(awakeThreadIfSleeping_notUsed);
		}
	}

	/**
	 * finish must be called on the UI thread, so it is posted there.
	 */
	public void triggerFinish() {
			final Activity fActivity = this;
			runOnUiThread(new Runnable() {
			public void run() {
				fActivity.finish();
			}
		});
	}
	
	/**
	 * Ends the whole process at once with status 0, skipping the usual activity teardown.
	 */
	public void triggerExit() {
		System.exit(0);
	}

	/**
	 * There are two collections around runFinalization; the second collects objects whose
	 * finalizers have just run.
	 */
	public void performGarbageCollection() {
		System.gc();
		System.runFinalization();
		System.gc();
	}
	
	/**
	 * Updates both the short and the expanded text of the progress notification and then reposts
	 * it on the UI thread. Below API 26 it changes the dialog's text instead.
	 */
	public void setProgressDialogMessage(String aMessage) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final Context fContext = getApplicationContext();
			synchronized(mProgressSyncLock) {
				if (mProgressNotification != null) {
					mProgressNotification.setContentText(aMessage);
					mProgressNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(aMessage));
				}
			}
			runOnUiThread(new Runnable() {
				public void run() {
					final NotificationManager notificationManager = (NotificationManager)fContext.getSystemService(Context.NOTIFICATION_SERVICE);
					synchronized(mProgressSyncLock) {
						if (mProgressNotification != null) {
							notificationManager.notify(PROGRESS_NOTIFICATION_ID, mProgressNotification.build());
						}
					}
				}
			});
		}
		else {

			deprecatedSetProgressDialogMessage(aMessage);
		}
	}

	/**
	 * Resets the progress counters on the calling thread, then builds and posts the progress
	 * notification (or, below API 26, the dialog) on the UI thread. aMax becomes the progress
	 * maximum, and aHorizontalStyle only affects the dialog. The notification uses the
	 * NOTIFICATION_CHANNEL_PROGRESS channel that initChannels creates.
	 */
	public void showProgressDialog(String aMessage, int aMax, boolean aHorizontalStyle) {
		final Context fContext = getApplicationContext();
		
		mProgressMax = aMax;
		mCurrentProgress = 0;
		mMissedProgressBumps = 0;

		runOnUiThread(new Runnable() {
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					synchronized(mProgressSyncLock) {
						// The builder is created on the UI thread, so bumps that arrive before
						// this runnable runs find no builder and are deferred.
						mProgressNotification = new NotificationCompat.Builder(fContext, "NOTIFICATION_CHANNEL_PROGRESS");
						
						mProgressNotification.setProgress(mProgressMax, 0, false);
		
						mProgressNotification.setContentTitle(fContext.getString(R.string.app_name));
						// An empty message falls back to the PROGRESS string resource for both the
						// short and the expanded text.
						if (aMessage.length() > 0) {
							mProgressNotification.setContentText(aMessage);
							
							NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
							bigText.bigText(aMessage);
							mProgressNotification.setStyle(bigText);
						}
						else {
							mProgressNotification.setContentText(fContext.getString(R.string.PROGRESS));
							NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
							bigText.bigText(fContext.getString(R.string.PROGRESS));
							mProgressNotification.setStyle(bigText);
						}
						mProgressNotification.setSmallIcon(R.mipmap.ic_silhouette);
						mProgressNotification.setColor(ContextCompat.getColor(fContext, R.color.cd_notification_color));
						mProgressNotification.setDefaults(Notification.DEFAULT_ALL);
						// Marked ongoing, so the user cannot swipe it away; it stays until
						// hideProgressDialog cancels it.
						mProgressNotification.setOngoing(true);
						NotificationManager notificationManager = (NotificationManager)fContext.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.notify(PROGRESS_NOTIFICATION_ID, mProgressNotification.build());
					}
				}
				else {
					deprecatedCreateProgressDialog(aMessage, aMax, aHorizontalStyle);
				}
			}
		});
	}

	/**
	 * On API 26 and later with a channel ID, returns false if the channel's importance is NONE or
	 * the channel cannot be found, and otherwise the app-wide setting. With an empty ID, or on API
	 * 23 to 25, only the app-wide setting counts. Below API 23 the answer is always true.
	 */
	public boolean isNotificationChannelEnabled(String channelId) {
		boolean notificationsEnabled = true;
		
		final Context context = getApplicationContext();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// If api level minimum 26
			if (!TextUtils.isEmpty(channelId)) {
				try {
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

					// getNotificationChannel returns null for an unknown ID; the resulting
					// exception is caught below and reported as disabled.
					if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
						notificationsEnabled = false;
					} else {
						// Check if notifications are enabled for the app
						notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
					}
				} catch (Exception e) {
					Log.e(TAG, "Channel may not exsist");
					notificationsEnabled = false;
				}
			} else {

				NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
				return notificationManagerCompat.areNotificationsEnabled();
			}
		} else {
			// Version of Android is less than Android Oreo
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
				return notificationManagerCompat.areNotificationsEnabled();
			}
			else {
				return true;
			}
		}
		return notificationsEnabled;
	}
	
	/**
	 * Creates one high-importance channel for each consecutive ID0/NAME0/DESCRIPTION0,
	 * ID1/NAME1/DESCRIPTION1 triple in extras, stopping at the first missing ID, so entries after
	 * a gap are never read. It then creates the fixed progress channel that showProgressDialog
	 * uses. Below API 26 it does nothing.
	 */
	public void initChannels(Bundle extras) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			int index = 0;
			while (extras.getString("ID" + index) != null)
			{
				String channelId = extras.getString("ID" + index);
				String channelName = extras.getString("NAME" + index);
				String channelDescription = extras.getString("DESCRIPTION" + index);

				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
				mChannel.setDescription(channelDescription);
				mChannel.enableLights(true);
				// The light colour is looked up by resource name within this package at run time.
				mChannel.setLightColor(ContextCompat.getColor(this, getResources().getIdentifier("cd_notification_color", "color", getPackageName())));
				mChannel.enableVibration(true);
				// The pattern alternates wait and vibrate durations in milliseconds and starts
				// with a 100 ms wait.
				long[] vibrationPattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
				mChannel.setVibrationPattern(vibrationPattern);
				notificationManager.createNotificationChannel(mChannel);
				index++;
			}

			NotificationChannel mChannel = new NotificationChannel("NOTIFICATION_CHANNEL_PROGRESS", "Progress", NotificationManager.IMPORTANCE_HIGH);
			mChannel.setDescription(getApplicationContext().getString(R.string.PROGRESS_NOTIFICATIONS));
			notificationManager.createNotificationChannel(mChannel);
			Log.e(TAG, "Channels added into list!");
		}
	}
	
	// Parameters of an HTTP request; the result is delivered through
	// CDAndroidNativeCalls.deliverHTTPResults().
	public class HTTPParameters {
		private URL url;
		private String headers;
		private HashMap<String, String> headerMap;
		private String requestMethod;
		/**
		 * A bit set of the flags below; parseHeaders may add the four ACCEPT_ bits to it.
		 */
		private long options;
		/**
		 * IGNORE_INVALID_CERT makes the tasks install the wrapped socket factory. The ACCEPT_ bits
		 * build the Accept header, and ENABLE_GZIP adds Accept-Encoding: gzip.
		 */
		public static final long IGNORE_INVALID_CERT = 0x00000004;
		public static final long NO_COOKIES = 0x00000002;
		public static final long ACCEPT_IMAGE = 0x00000010;
		public static final long ACCEPT_JSON = 0x00000008;
		public static final long ACCEPT_OCTET_STREAM = 0x00000020;
		public static final long ACCEPT_TEXT = 0x00000040;
		public static final long ENABLE_GZIP = 0x00000080;
			
		/**
		 * The byte count from a parsed Range header, or -1 when there is none or it cannot be
		 * used. The GET task sizes its buffer from it.
		 */
		private long numBytes = -1;
	
		public long getNumBytes() {
			return numBytes;
		}

		public long getOptions() {
			return options;
		}

		public String getRequestMethod() {
			return requestMethod;
		}

		private static final String rangeHeaderKey = "Range";
		private static final String acceptCharsetHeaderKey = "Accept-Charset"; 
		private static final String utf_8Value = "UTF-8";
		private static final String contentTypeHeaderKey = "Content-Type";
		private static final String octetStreamValue = "application/octet-stream";
		private static final String contentTransferHeaderKey = "Content-Transfer-Encoding";
		/**
		 * The default User-Agent value when the caller supplies none.
		 */
		private static final String cdHeaderValue = "ExampleStudio";
		private static final String userAgentKey = "User-Agent";
		private static final String keepAliveValue = "Keep-Alive";
		private static final String connectionKey = "Connection";
		private static final String noCacheValue = "no-cache";
		private static final String cacheControlKey = "Cache-Control";
		private static final String acceptKey = "Accept";
		private static final String jsonContentType = "application/json";
		private static final String imageContentType = "image/*";
		private static final String textContentType = "text/*";
		private static final String gzipValue = "gzip";
		private static final String acceptEncodingKey = "Accept-Encoding";

		private HTTPParameters() {
		}

		/**
		 * Parses the newline-separated headers string into headerMap and adds defaults for each
		 * standard header the caller did not set. Each has flag starts true, meaning its default
		 * is still needed, and is cleared by a matching caller header compared case-insensitively.
		 * It must run before getNumBytes is read, because it sets numBytes.
		 */
		public HashMap<String, String> parseHeaders() {
			boolean hasContentType = true;
			boolean hasContentTransferEncoding = true;
			boolean hasAcceptCharset = true;
			boolean hasUserAgent = true;
			boolean hasConnection = true;
			boolean hasCacheControl = true;
			boolean hasAccept = true;
			boolean hasAcceptEncoding = true;
			boolean isHeadRequest = requestMethod.equalsIgnoreCase("HEAD");

			// HEAD requests get neither a default Content-Transfer-Encoding nor a default Accept.
			if (isHeadRequest) {
				hasContentTransferEncoding = false;
				hasAccept = false;
			}
			headerMap = new HashMap<String, String>();
			
			// Each line is split at its first colon only, so values keep any later colons and
			// their leading space: Accept: text/html maps Accept to " text/html". Lines without a
			// colon are skipped, and a repeated key keeps its last value.
			String[] headerPairs = headers.split("\\n", -1);
			for (String theCurrentElement : headerPairs) {
				String[] keyValue = theCurrentElement.split(":", 2);
				if (2 == keyValue.length) {
					boolean ignoreHeader = false;
					// For HEAD, caller Content-Length and Content-Transfer-Encoding lines are
					// dropped.
					if (requestMethod.equalsIgnoreCase("HEAD")) {
						if (keyValue[0].equalsIgnoreCase("Content-Length")) {
							ignoreHeader = true;
						}
						if (keyValue[0].equalsIgnoreCase(contentTransferHeaderKey)) {
							hasContentTransferEncoding = false;
							ignoreHeader = true;
						}
					}
					if (!ignoreHeader) {
						headerMap.put(keyValue[0], keyValue[1]);
						if (keyValue[0].equalsIgnoreCase(acceptCharsetHeaderKey)) {
							hasAcceptCharset = false;
						}
						if (keyValue[0].equalsIgnoreCase(contentTypeHeaderKey)) {
							hasContentType = false;
						}
						if (keyValue[0].equalsIgnoreCase(contentTransferHeaderKey)) {
							hasContentTransferEncoding = false;
						}
						if (keyValue[0].equalsIgnoreCase(userAgentKey)) {
							hasUserAgent = false;
						}
						if (keyValue[0].equalsIgnoreCase(connectionKey)) {
							hasConnection = false;
						}
						if (keyValue[0].equalsIgnoreCase(cacheControlKey)) {
							hasCacheControl = false;
						}
						if (keyValue[0].equalsIgnoreCase(acceptKey)) {
							hasAccept = false;
						}
						if (keyValue[0].equalsIgnoreCase(acceptEncodingKey)) {
							hasAcceptEncoding = false;
						}
						// A Range of the form bytes=start-stop sets numBytes to the inclusive
						// count, so bytes=0-1023 gives 1024. Open-ended ranges do not match, and a
						// stop not above start leaves numBytes at -1.
						if (keyValue[0].equalsIgnoreCase(rangeHeaderKey)) {
							Matcher matcher = HTTPRangePattern.matcher(keyValue[1]);
							if (matcher.matches()) {
								long start = Long.parseLong(matcher.group(1));
								long stop = Long.parseLong(matcher.group(2));
								if (stop > start) {
									numBytes = (stop - start) + 1;
								}
							}
						}
					}
				}
			}
			if (hasAcceptCharset) {
				headerMap.put(acceptCharsetHeaderKey, utf_8Value);
			}
			if (hasContentType) {
				headerMap.put(contentTypeHeaderKey, octetStreamValue);
			}
			if (hasContentTransferEncoding) {
				headerMap.put(contentTransferHeaderKey, "binary");
			}
			if (hasUserAgent) {
				headerMap.put(userAgentKey, cdHeaderValue);
			}
			if (hasConnection) {
				headerMap.put(connectionKey, keepAliveValue);
			}
			if (hasCacheControl) {
				headerMap.put(cacheControlKey, noCacheValue);
			}
			if (hasAccept) {
				String acceptValue = "";
				// accept every known content type when none was requested
				if ((options & (ACCEPT_JSON | ACCEPT_IMAGE | ACCEPT_OCTET_STREAM | ACCEPT_TEXT)) == 0) {
					// This also changes options itself, so later getOptions calls see the added
					// bits.
					options |= (ACCEPT_JSON | ACCEPT_IMAGE | ACCEPT_OCTET_STREAM | ACCEPT_TEXT);
				}
				if ((options & ACCEPT_JSON) != 0) {
					acceptValue += jsonContentType;
				}
				if ((options & ACCEPT_IMAGE) != 0) {
					if (acceptValue.length() > 0) {
						acceptValue += ", ";
					}
					acceptValue += imageContentType;
				}
				if ((options & ACCEPT_OCTET_STREAM) != 0) {
					if (acceptValue.length() > 0) {
						acceptValue += ", ";
					}
					acceptValue += octetStreamValue;
				}
				if ((options & ACCEPT_TEXT) != 0) {
					if (acceptValue.length() > 0) {
						acceptValue += ", ";
					}
					acceptValue += textContentType;
				}
				headerMap.put(acceptKey, acceptValue);
			}
			if (hasAcceptEncoding) {
				// Accept-Encoding is added only when ENABLE_GZIP is set; otherwise this code sends
				// none.
				if ((options & ENABLE_GZIP) != 0) {
					headerMap.put(acceptEncodingKey, gzipValue);
				}
			}
			return headerMap;
		}
		
		/**
		 * headers must not be null, because parseHeaders splits it without a check.
		 */
		public HTTPParameters(URL newURL, String newHeaders,  String newRequestMethod, long newOptions) {
			this.url = newURL;
			this.headers = newHeaders;
			headerMap = new HashMap<String, String>();
			this.requestMethod = newRequestMethod;
			this.options = newOptions;
		}
		
		public URL getURL() {
			return this.url;
		}
	}

	/**
	 * A minimal background runner: execute starts a new thread for doInBackground and posts
	 * onPostExecute to the activity's UI thread. Cancellation is just a flag. A task cancelled
	 * before its thread starts skips both calls; after that, only code that polls isCancelled
	 * stops.
	 */
	public abstract class BackgroundTask<Tparam, Tres> {
		private Activity activity;
		private Tres result;
		private Boolean m_isCanceled = false;
		private Boolean m_mayInterrupt = false;

		public BackgroundTask(Activity activity) {
		this.activity = activity;
		}

		private void startBackground(final Tparam... params) {
		new Thread(new Runnable() {
			public void run() {
			if (!m_isCanceled) {
				result = doInBackground(params);
				activity.runOnUiThread(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
				});
			}
			}
		}).start();
		}

		public abstract Tres doInBackground(Tparam... params);

		public abstract void onPostExecute(Tres result);

		public void cancel(boolean awakeThreadIfSleeping) {
			m_isCanceled = true;
			m_mayInterrupt = awakeThreadIfSleeping;
		}

		public Boolean isCancelled() {
			return m_isCanceled;
		}
		/**
		 * Each call starts a new thread.
		 */
		public void execute(Tparam... params) {
			startBackground(params);
		}
	}
	
	/**
	 * Runs a request without a body and streams the response. Each buffer read is delivered at
	 * once with code 199 and no headers, and a final delivery with null data then carries the real
	 * code, message, headers and content type. The task also clears its registration with
	 * CDAndroidNativeCalls when it is done.
	 */
	public class ProcessHTTPGetTask extends BackgroundTask<HTTPParameters, Boolean> {
		/**
		 * A handle passed back unchanged with every delivery and registration call.
		 */
		private long cdUserPtr;
		private boolean useSecure;
		private int responseCode;
		private String responseMessage;
		private String responseHeader = null;
		private String contentType;
		private boolean successfulRequest;

		private ProcessHTTPGetTask(Activity activity) {
			super(activity);
		}
		
		public ProcessHTTPGetTask(Activity activity, long ptr, boolean secure) {
			super(activity);
			cdUserPtr = ptr;
			useSecure = secure;
			successfulRequest = false;
		}
		
		@Override
		public void onPostExecute(Boolean success) {
		}
		
		@Override
		public Boolean doInBackground(HTTPParameters... params) {
			HttpURLConnection con = null;
			// 1000 marks that no response code has been read yet; the catch block relies on it to
			// decide whether to ask the connection.
			responseCode = 1000;

			InputStream input = null;
			contentType = null;
			
			try {
				// The read size is the Range byte count when one was parsed, or 8192 otherwise,
				// capped at 131,072 bytes. It is also passed as the chunk length for chunked
				// streaming.
				long numBytesToRead = 8192;
				HashMap<String, String> headerParameters = params[0].parseHeaders();
				numBytesToRead = params[0].getNumBytes();
				if (numBytesToRead == -1) {
					numBytesToRead = 8192;
				}
				
				if (numBytesToRead > 128 * 1024) {
					numBytesToRead = 128 * 1024;
				}
				if (!useSecure) {
					con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(params[0].getURL().openConnection());
				}
				else {
					// Trust setup runs lazily on the first secure request, and again on later ones
					// for as long as it has not succeeded.
					if (mOrigTrustManager == null) {
						SetUpIgnoringSocketFactory();
					}
					
					// The default SSLSocketFactory is process-wide, so it is switched only when
					// this request's IGNORE_INVALID_CERT setting differs from the last one, and
					// mLastTrustManagerWasIgnorer records each switch.
					if (!mLastTrustManagerWasIgnorer && ((params[0].getOptions() & HTTPParameters.IGNORE_INVALID_CERT) != 0)) {
						HttpsURLConnection.setDefaultSSLSocketFactory(mIgnoringSocketFactory);
						mLastTrustManagerWasIgnorer = true;
					}
					else if (mLastTrustManagerWasIgnorer && ((HTTPParameters.IGNORE_INVALID_CERT & params[0].getOptions()) == 0)) {
						HttpsURLConnection.setDefaultSSLSocketFactory(mPreviousSocketFactory);
						mLastTrustManagerWasIgnorer = false;
					}

					con = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(params[0].getURL().openConnection());
					// Requests that run on the wrapped factory also get DO_NOT_VERIFY as their
					// hostname verifier.
					if (mLastTrustManagerWasIgnorer) {
						((HttpsURLConnection)con).setHostnameVerifier(DO_NOT_VERIFY);
					}
				}
				// All connection settings must be applied here, before getInputStream connects.
				con.setInstanceFollowRedirects(true);
				con.setConnectTimeout(30 * 1000);
				con.setReadTimeout(30 * 1000);
				con.setRequestMethod(params[0].getRequestMethod());
				con.setChunkedStreamingMode((int)numBytesToRead);
				
				for (Map.Entry<String, String> entry : headerParameters.entrySet()) {
					con.setRequestProperty(entry.getKey(), entry.getValue());
				}

				byte[] sharedBuffer = new byte[(int)numBytesToRead];

				// getInputStream connects and throws for HTTP error statuses
				// (FileNotFoundException for 404, for example), so those codes are worked out in
				// the catch block.
				input = new BufferedInputStream(con.getInputStream());
				
				responseCode = con.getResponseCode();
				responseMessage = con.getResponseMessage();
				// Response headers are flattened into Key:value lines joined with CRLF. Several
				// values for one key are concatenated without a separator, and a null key, such as
				// the one used for the status line, appears as the text null.
				Map<String, List<String>>headerMap = con.getHeaderFields();
				if (headerMap != null) {
					for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
						if (responseHeader == null) {
							responseHeader = entry.getKey() + ":";
						}
						else {
							responseHeader = responseHeader + "\r\n" + entry.getKey() + ":";
						}
						for (String value : entry.getValue()) {
							responseHeader = responseHeader + value;
						}
					}
				}

				contentType = con.getHeaderField("Content-type");

				// HEAD responses have no body, so only the final delivery happens.
				if (!params[0].getRequestMethod().equalsIgnoreCase("HEAD")) {
					int numRead;
					while((numRead = input.read(sharedBuffer)) > 0) {
						// Cancellation is checked after each read. It sets code 400, drops the
						// registration and stops reading, and the final delivery below still runs
						// with that code.
						if (isCancelled()) {
							responseCode = 400;
							CDAndroidNativeCalls.setHTTPProcessInstance(cdUserPtr, null);
							break;
						}

						// Each chunk is copied into its own array, because the next read
						// overwrites sharedBuffer.
						ByteArrayOutputStream singleFrameBuffer = new ByteArrayOutputStream();
						singleFrameBuffer.write(sharedBuffer, 0, numRead);
						singleFrameBuffer.close();
						byte[] outBuffer = singleFrameBuffer.toByteArray();
						// 199 marks a partial delivery; no header string is sent with chunks.
						CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, outBuffer, 199, responseMessage, null, contentType);
					}
				}
				con.disconnect();
				successfulRequest = true;
			} catch (Exception ex) {
				// If the failure came before any code was read, the connection is asked for one.
				// That call may fail too, and its failure is ignored.
				int oldResponse = -1;
				if (con != null) {
					if (responseCode == 1000) {
						try {
							oldResponse = con.getResponseCode();
							responseMessage = con.getResponseMessage();
						} catch (Exception e) {
						}
					}
				}
				// InterruptedIOException covers read and connect timeouts, which are reported as
				// 408.
				if (ex instanceof InterruptedIOException) {
					responseCode = 408;
					Log.e(TAG, "ProcessHTTPGetTask timed out accessing: " + params[0].getURL());
				}
				else if (ex instanceof FileNotFoundException) {
					responseCode = 404;
					Log.e(TAG, "ProcessHTTPGetTask URL not found accessing: " + params[0].getURL());
				}
				else {
					Log.e(TAG, "Error in ProcessHTTPGetTask accessing: " + params[0].getURL());
					// Later checks override earlier ones, and subclasses come after their parents,
					// so the most specific match wins: an SSLHandshakeException sets 1009 and then
					// 1010, and a ConnectException sets 1014 and then 1016.
					if (ex instanceof HttpRetryException) {
						responseCode = 1005;
					}
					if (ex instanceof MalformedURLException) {
						responseCode = 1006;
					}
					if (ex instanceof ProtocolException) {
						responseCode = 1008;
					}
					if (ex instanceof SSLException) {
						responseCode = 1009;
					}
					if (ex instanceof SSLHandshakeException) {
						responseCode = 1010;
					}
					if (ex instanceof SSLKeyException) {
						responseCode = 1011;
					}
					if (ex instanceof SSLPeerUnverifiedException) {
						responseCode = 1012;
					}
					if (ex instanceof SSLProtocolException) {
						responseCode = 1013;
					}
					if (ex instanceof SocketException) {
						responseCode = 1014;
					}
					if (ex instanceof BindException) {
						responseCode = 1015;
					}
					if (ex instanceof ConnectException) {
						responseCode = 1016;
					}
					if (ex instanceof NoRouteToHostException) {
						responseCode = 1017;
					}
					if (ex instanceof PortUnreachableException) {
						responseCode = 1018;
					}
					if (ex instanceof UnknownHostException) {
						responseCode = 1019;
					}
					if (ex instanceof UnknownServiceException) {
						responseCode = 1020;
					}
					if (ex instanceof ZipException) {
						responseCode = 1021;
					}

					// 1001 means an exception of no listed type happened before any code was read.
					if (responseCode == 1000) {
						responseCode = 1001;
					}

					// A real HTTP error status takes precedence over the synthetic codes: a server
					// 500 surfaces as a plain IOException, becomes 1001 and then 500.
					if (oldResponse > 299) {
						responseCode = oldResponse;
					}

					Log.e(TAG, "Error: " + ex.toString() + " responseCode = "  +  responseCode + " responseMessage = \"" + responseMessage + "\"");
					Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
					if (con != null) {
						try {
						Map<String, List<String>> headerMap = con.getHeaderFields();

						if (headerMap != null) {
							Log.e(TAG, "  Response header fields:");
							for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
								Log.e(TAG, "    " + entry.toString());
							}
						}
						}
						catch (Exception e) {
							Log.e(TAG, "  Headers unknown");
						}
					}
				}
			}
			finally {
				// The connection is disconnected again in finally, so error paths release it too.
				if (con != null) {
					con.disconnect();
				}
			}

			// Final delivery: null data with the status or synthetic code, the message, the
			// flattened headers and the content type.
			CDAndroidNativeCalls.setHTTPProcessInstance(cdUserPtr, null);
			CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, null, responseCode, responseMessage, responseHeader, contentType);
			return successfulRequest;
		}
	}

	/**
	 * Builds the URL from scheme, host, optional port and path, then creates, registers and starts
	 * a ProcessHTTPGetTask on the UI thread; results arrive only through CDAndroidNativeCalls. A
	 * malformed URL is logged and nothing is delivered.
	 */
	public void getHTTPContent(long aCDUserPtr, String aHostName, String aURI, int aPort, boolean aUseSecure, String aHeaders, String aRequestMethod, long aOptions) {
		URL url = null;
		try {
			String protocol;
			if(!aUseSecure) {
				protocol = "http";
			}
			else {
				protocol = "https";
			}

			// A path without a leading slash gets one, so api/v1 becomes /api/v1; an empty path
			// stays empty.
			if (aURI.length() > 0) {
				if (aURI.charAt(0) != '/') {
					aURI = '/' + aURI;
				}
			}
			// Port 0 means the scheme's default port.
			if (aPort == 0) {
				url = new URL(protocol, aHostName, aURI);
			}
			else {
				url = new URL(protocol, aHostName, aPort, aURI);
			}
			final HTTPParameters params = new HTTPParameters(url, aHeaders, aRequestMethod, aOptions);
			final long cdUserPtr = aCDUserPtr;
			final boolean useSecure = aUseSecure;
			final Activity fActivity = this;
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						ProcessHTTPGetTask processHTTPGetTask = new ProcessHTTPGetTask(fActivity, cdUserPtr, useSecure);
						// The task is registered before execute, so cancelHTTPProcess can reach it
						// as soon as it runs.
						CDAndroidNativeCalls.setHTTPProcessInstance(cdUserPtr, processHTTPGetTask);
						processHTTPGetTask.execute(params);
					} catch (Exception ex) {
						Log.e(TAG, "Error attempting ProcessHTTPGetTask()" + ex.toString());
						Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
					}
				}
			});
		} catch (Exception ex) {
			Log.e(TAG, "Error in postHTTPContent()" + ex.toString());
			Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
		}
	}
	
	/**
	 * Sends cdBody with a fixed length and collects the whole response body before making a single
	 * delivery with the code, message, headers and content type; there are no partial deliveries.
	 */
	public class ProcessHTTPPostTask extends BackgroundTask<HTTPParameters, byte[]> {
		private byte[] cdBody;
		private long cdUserPtr;
		private boolean useSecure;
		private static final String charset = "UTF-8";
		private int responseCode;
		private String responseMessage;
		private String responseHeader = null;
		private String contentType;

		private ProcessHTTPPostTask(Activity activity) {
			super(activity);
		}
		
		public ProcessHTTPPostTask(Activity activity, long ptr, boolean secure, byte[] aBody) {
			super(activity);
			cdUserPtr = ptr;
			useSecure = secure;
			cdBody = aBody;
		}
		
		@Override
		public void onPostExecute(byte[] rawData) {
		}

		@Override
		public byte[] doInBackground(HTTPParameters... params) {
			HttpURLConnection con = null;
			responseCode = 1000;
			responseMessage = "";

			InputStream input = null;
			byte[] resultByteArray = null;
			contentType = null;
			try {
				HashMap<String, String> headerParameters = params[0].parseHeaders();

				if (!useSecure) {
					con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(params[0].getURL().openConnection());
				}
				else {
					if (mOrigTrustManager == null) {
						SetUpIgnoringSocketFactory();
					}
					
					if (!mLastTrustManagerWasIgnorer && ((params[0].getOptions() & HTTPParameters.IGNORE_INVALID_CERT) != 0)) {
						HttpsURLConnection.setDefaultSSLSocketFactory(mIgnoringSocketFactory);
						mLastTrustManagerWasIgnorer = true;
					}
					else if (mLastTrustManagerWasIgnorer && ((HTTPParameters.IGNORE_INVALID_CERT & params[0].getOptions()) == 0)) {
						HttpsURLConnection.setDefaultSSLSocketFactory(mPreviousSocketFactory);
						mLastTrustManagerWasIgnorer = false;
					}

					con = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(params[0].getURL().openConnection());
					if (mLastTrustManagerWasIgnorer) {
						((HttpsURLConnection)con).setHostnameVerifier(DO_NOT_VERIFY);
					}
				}
				con.setInstanceFollowRedirects(true);
				con.setConnectTimeout(30 * 1000);
				con.setReadTimeout(30 * 1000);
				con.setUseCaches(false);
				con.setDoOutput(true);
				con.setRequestMethod(params[0].getRequestMethod());
				// Fixed-length mode sends a Content-Length equal to the body size; cdBody must not
				// be null.
				con.setFixedLengthStreamingMode(cdBody.length);
				
				for (Map.Entry<String, String> entry : headerParameters.entrySet()) {
					con.setRequestProperty(entry.getKey(), entry.getValue());
				}

				// The body is written before the response is read, and closing the stream ends the
				// request body.
				OutputStream cdOutputStream = con.getOutputStream();
				DataOutputStream cdStream = new DataOutputStream(cdOutputStream);
				cdStream.write(cdBody, 0, cdBody.length);
				cdStream.flush();
				cdStream.close();

				// The response is read 2048 bytes at a time into one growing buffer.
				byte[] sharedBuffer = new byte[2048];

				responseCode = con.getResponseCode();
				responseMessage = con.getResponseMessage();

				InputStream inputStream;
				// Any status other than 200 reads the error stream instead, which can be null; in
				// that case no body is delivered.
				if (responseCode==HttpsURLConnection.HTTP_OK) {
					inputStream = con.getInputStream();
				} else {
					inputStream = con.getErrorStream();
				}
				if (inputStream != null) {
					input = new BufferedInputStream(inputStream);
					ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
					int numBytesRead;
					while((numBytesRead = input.read(sharedBuffer)) > 0) {
						byteArray.write(sharedBuffer, 0, numBytesRead);
					}
					byteArray.close();
					resultByteArray = byteArray.toByteArray();
				}
				else {
					Log.e(TAG, "Error in ProcessHTTPPostTask.doInBackground(): InputStream == null");
				}

				contentType = con.getHeaderField("Content-type");
				Map<String, List<String>>headerMap = con.getHeaderFields();
				if (headerMap != null) {
					for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
						if (responseHeader == null) {
							responseHeader = entry.getKey() + ":";
						}
						else {
							responseHeader = responseHeader + "\r\n" + entry.getKey() + ":";
						}
						for (String value : entry.getValue()) {
							responseHeader = responseHeader + value;
						}
					}
				}
				con.disconnect();
			} catch (Exception ex) {
				int oldResponse = -1;
				if (con != null) {
					if (responseCode == 1000) {
						try {
							oldResponse = con.getResponseCode();
							responseMessage = con.getResponseMessage();
						} catch (Exception e) {
						}
					}
				}
				if (ex instanceof InterruptedIOException) {
					responseCode = 408;
					Log.e(TAG, "ProcessHTTPPostTask timed out accessing: " + params[0].getURL());
				}
				else if (ex instanceof FileNotFoundException) {
					responseCode = 404;
					Log.e(TAG, "ProcessHTTPPostTask URL not found accessing: " + params[0].getURL());
				}
				else {
					Log.e(TAG, "Error in ProcessHTTPPostTask accessing: " + params[0].getURL());
					if (ex instanceof HttpRetryException) {
						responseCode = 1005;
					}
					if (ex instanceof MalformedURLException) {
						responseCode = 1006;
					}
					if (ex instanceof ProtocolException) {
						responseCode = 1008;
					}
					if (ex instanceof SSLException) {
						responseCode = 1009;
					}
					if (ex instanceof SSLHandshakeException) {
						responseCode = 1010;
					}
					if (ex instanceof SSLKeyException) {
						responseCode = 1011;
					}
					if (ex instanceof SSLPeerUnverifiedException) {
						responseCode = 1012;
					}
					if (ex instanceof SSLProtocolException) {
						responseCode = 1013;
					}
					if (ex instanceof SocketException) {
						responseCode = 1014;
					}
					if (ex instanceof BindException) {
						responseCode = 1015;
					}
					if (ex instanceof ConnectException) {
						responseCode = 1016;
					}
					if (ex instanceof NoRouteToHostException) {
						responseCode = 1017;
					}
					if (ex instanceof PortUnreachableException) {
						responseCode = 1018;
					}
					if (ex instanceof UnknownHostException) {
						responseCode = 1019;
					}
					if (ex instanceof UnknownServiceException) {
						responseCode = 1020;
					}
					if (ex instanceof ZipException) {
						responseCode = 1021;
					}

					if (responseCode == 1000) {
						responseCode = 1001;
					}

					if (oldResponse > 299) {
						responseCode = oldResponse;
					}

					Log.e(TAG, "Error: " + ex.toString() + " responseCode = "  +  responseCode + " responseMessage = \"" + responseMessage + "\"");
					Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
					if (con != null) {
						try {
						Map<String, List<String>> headerMap = con.getHeaderFields();

						if (headerMap != null) {
							Log.e(TAG, "  Response header fields:");
							for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
								Log.e(TAG, "    " + entry.toString());
							}
						}
						}
						catch (Exception e) {
							Log.e(TAG, "  Headers unknown");
						}
						
					}
				}
			}
			finally {
				if (con != null) {
					con.disconnect();
				}
			}
	
			// Delivers whatever body was read, or null on failure, together with a code from the
			// same mapping the GET task uses.
			CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, resultByteArray, responseCode, responseMessage, responseHeader, contentType);
			return resultByteArray;
		}
	}

	/**
	 * Builds the URL the same way as getHTTPContent. The ProcessHTTPPostTask is not registered
	 * with setHTTPProcessInstance, so cancelHTTPProcess has no handle to it.
	 */
	public void postHTTPContent(long aCDUserPtr, String aHostName, String aURI, int aPort, boolean aUseSecure, byte[] aBody, String aHeaders, String aRequestMethod, long aOptions) {
		URL url = null;
		try {
			String protocol;
			if(!aUseSecure) {
				protocol = "http";
			}
			else {
				protocol = "https";
			}

			if (aURI.length() > 0) {
				if (aURI.charAt(0) != '/') {
					aURI = '/' + aURI;
				}
			}
			if (aPort == 0) {
				url = new URL(protocol, aHostName, aURI);
			}
			else {
				url = new URL(protocol, aHostName, aPort, aURI);
			}
			final HTTPParameters params = new HTTPParameters(url, aHeaders, aRequestMethod, aOptions);
			final long cdUserPtr = aCDUserPtr;
			final boolean useSecure = aUseSecure;
			final byte[] cdBody = aBody;
			final Activity fActivity = this;
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						new ProcessHTTPPostTask(fActivity, cdUserPtr, useSecure, cdBody).execute(params);
						
					} catch (Exception ex) {
						Log.e(TAG, "Error attempting ProcessHTTPPostTask()" + ex.toString());
						Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
					}
				}
			});
		} catch (Exception ex) {
			Log.e(TAG, "Error in postHTTPContent()" + ex.toString());
			Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
		}
	}

	/**
	 * Returns true at once; the launch happens later on the UI thread. Embedded mode opens
	 * CDWebViewActivity with the URL in the param_url extra and logs launch failures; otherwise
	 * the system picks a viewer for ACTION_VIEW.
	 */
	public boolean openWebBrowser(final String theURL, final boolean finalEmbedded) {
		final Uri finalURL = Uri.parse(theURL);

 		final Activity fActivity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				if (finalEmbedded) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, finalURL, fActivity, CDWebViewActivity.class);
						Bundle extras = new Bundle();
						extras.putString("param_url", theURL);
						intent.putExtras(extras);
						fActivity.startActivity(intent);
					}
					catch(Exception e) {
						Log.e(TAG, "openWebBrowser(" + theURL + ") failed!");
					}
				}
				else {
					Intent intent = new Intent(Intent.ACTION_VIEW, finalURL);
					fActivity.startActivity(intent);
				}
			}
		});
		return true;
	}

	/**
	 * Forwards the result code of showSoftInput or hideSoftInputFromWindow through
	 * CDAndroidNativeCalls.deliverLong. It is built without a Handler, so onReceiveResult runs on
	 * whichever thread sends the result.
	 */
	public class SoftKeyboardResult extends ResultReceiver {
		public SoftKeyboardResult() {
			super(null);
		}
		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			CDAndroidNativeCalls.deliverLong(CDAndroidNativeCalls.ANDROID_DELIVER_SOFT_KEYBOARD_RESULT, resultCode);
		}
	}

	private final SoftKeyboardResult mKeyboardResultRecv = new SoftKeyboardResult();
    /**
     * The view is read on the calling thread and used on the UI thread. Showing makes the view
     * focusable and focused, restarts input after setInputType and shows the keyboard; hiding
     * drops focusability and hides the keyboard for the view's window. flags go to
     * InputMethodManager unchanged.
     */
    public void controlSoftKeyboard(boolean show, int flags, int type) {
		final boolean fShow = show;
		final int fFlags = flags;
		final int inputType = type;
		final Activity fActivity = this;
		final View fView = LifeCycleEvents.getGameInstance().getCurrentView();
		runOnUiThread(new Runnable() {
			public void run() {
				InputMethodManager inputMgr = (InputMethodManager) fActivity.getSystemService(fActivity.INPUT_METHOD_SERVICE);
				if (fView != null && inputMgr != null) {
					if (fShow) {
						setInputType(inputType);
						fView.setFocusable(true);
						fView.setFocusableInTouchMode(true);
						fView.requestFocus();
						inputMgr.restartInput(fView);
						inputMgr.showSoftInput(fView, fFlags, mKeyboardResultRecv);
					}
					else {
						fView.setFocusable(false);
						fView.setFocusableInTouchMode(false);
						inputMgr.hideSoftInputFromWindow(fView.getWindowToken(), fFlags, mKeyboardResultRecv);
					}
				}
				else {
					Log.i(TAG, "CDAndroidJavaUtils::controlSoftKeyboard() fView == null || inputMgr == null!");
				}
			}
		});
	}

	public void setInputType(int inputType) {
	}

	/**
	 * Shows a non-cancelable alert, so its button is the only way out; pressing it delivers
	 * ANDROID_DELIVER_EXIT_GAME.
	 */
	public void displayFatalError(final String fMessage) {
		final Activity fActivity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(fActivity);
				builder.setMessage(fMessage);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.bad_install_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CDAndroidNativeCalls.deliverBoolean(CDAndroidNativeCalls.ANDROID_DELIVER_EXIT_GAME, true);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Opens this app's page in the system settings.
	 */
	public void goToAppSettings() {
		runOnUiThread(new Runnable() {
			public void run() {
				Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				i.setData(uri);
				startActivity(i);
			}
		});
	}

	/**
	 * FLAG_KEEP_SCREEN_ON applies only while this window is visible; passing true clears it.
	 */
	public void allowDeviceToSleep(final boolean finalAllow) {
		final Activity fActivity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				Window window = fActivity.getWindow();
				if (window != null) {
					if (finalAllow) {
						window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					else {
						window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			}
		});
	}
	
	/**
	 * Returns whether packageId is installed, judged by whether its PackageInfo can be fetched.
	 */
	public boolean getActivityInfo(String packageId) {
		boolean installed = false;

		try {
			installed = (getPackageInfo(packageId, PackageManager.GET_ACTIVITIES) != null);
		} catch (PackageManager.NameNotFoundException nnf) {
		}
		return installed;
	}

	/**
	 * Shows an alert and reports the choice: 1 for the first button, 2 for the optional second
	 * button, and 3 for a cancel by back press or outside touch. cancelText only decides whether
	 * the dialog can be cancelled; its text is never shown. An empty title or second label leaves
	 * that part out.
	 */
	public void displayAlert(final String messageText, final String button1Text, final String button2Text, final String cancelText, final String titleText) {
		final Activity fActivity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(fActivity);
				builder.setMessage(messageText);
				if (titleText.length() > 0) {
					builder.setTitle(titleText);
				}
				boolean isCancelable = cancelText.length() > 0;
				builder.setCancelable(isCancelable);
				builder.setPositiveButton(button1Text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CDAndroidNativeCalls.deliverLong(CDAndroidNativeCalls.ANDROID_DELIVER_ALERT_BUTTON_PRESS, 1);
					}
				});
				if (button2Text.length() > 0) {
					builder.setNegativeButton(button2Text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							CDAndroidNativeCalls.deliverLong(CDAndroidNativeCalls.ANDROID_DELIVER_ALERT_BUTTON_PRESS, 2);
						}
					});
				}
				if (isCancelable) {
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							CDAndroidNativeCalls.deliverLong(CDAndroidNativeCalls.ANDROID_DELIVER_ALERT_BUTTON_PRESS, 3);
						}
					});
				}
				builder.create().show();
			}
		});
	}
	
	/**
	 * Matches a whole Range value such as bytes=0-1023, case-insensitively, with optional spaces
	 * around bytes and the equals sign; both numbers are required.
	 */
	private static Pattern HTTPRangePattern = Pattern.compile("\\s*bytes\\s*=\\s*(\\d+)-(\\d+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Returns true if any input device reports both gamepad and joystick sources.
	 */
	public boolean isJoystickConnected(){
		boolean isJoystickConnected = false;
		for(int deviceId : InputDevice.getDeviceIds()){
			int sources = InputDevice.getDevice(deviceId).getSources();

			// Verify that the device has both gamepad buttons and control sticks.
			if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
					&& ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
				// This device is a game controller.
				isJoystickConnected = true;
				break;
			}
		}
		return isJoystickConnected;
	}

	/**
	 * Accelerometer state: createAccelerometerInstance creates it once, and enableAccelerometer
	 * and disableAccelerometer register and unregister it.
	 */
	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer = null;
	private boolean mAccelerometerEnabled = false;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		switch(sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER: {
			}
			break;
		}

	}

	/**
	 * Forwards each accelerometer sample (x, y and z acceleration plus the event's nanosecond
	 * timestamp) with the current display rotation, so the receiver can relate the axes to the
	 * screen.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		switch(event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER: {
				int screenOrientation;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                 	               screenOrientation = getDisplay().getRotation();
                                	}
                               		else {
                                    		        screenOrientation = getDepricatedRotation();
                                	}
				long timeStamp = event.timestamp;
				CDAndroidNativeCalls.onSensorChanged(1, timeStamp, event.values[0], event.values[1], event.values[2], screenOrientation);
			}
			break;
		}
	}

	/**
	 * Only the first call, while both fields are null, fetches the sensor and enables it. On a
	 * device without an accelerometer, mAccelerometer stays null and enabling does nothing.
	 */
	public void createAccelerometerInstance(boolean lowFreqOnly) {
		if (mSensorManager == null && mAccelerometer == null) {
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			enableAccelerometer(lowFreqOnly);
		}
	}

	/**
	 * Uses SENSOR_DELAY_NORMAL for low frequency and SENSOR_DELAY_GAME otherwise. A repeated call
	 * while enabled keeps the first rate.
	 */
	public void enableAccelerometer(boolean lowFreqOnly) {
		if (!mAccelerometerEnabled) {
			if (mSensorManager != null) {
				if (mAccelerometer != null) {
					if (lowFreqOnly) {
						mSensorManager.registerListener(this, mAccelerometer,SensorManager.SENSOR_DELAY_NORMAL);
					}
					else {
						mSensorManager.registerListener(this, mAccelerometer,SensorManager.SENSOR_DELAY_GAME);
					}
					mAccelerometerEnabled = true;
				}
			}
		}
	}

	/**
	 * unregisterListener(this) removes this listener from every sensor.
	 */
	public void disableAccelerometer() {
		if (mAccelerometerEnabled) {
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);
				mAccelerometerEnabled = false;
			}
		}
	}

	//region Native Methods

		public String getExternalPath() {
			// getExternalFilesDir returns null when shared storage is unavailable.
			return getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
		}
		public String getInternalPath() {
			return getApplicationContext().getFilesDir().getAbsolutePath();
		}

		/**
		 * Returns the last non-loopback IPv4 address found across all interfaces, in
		 * InetAddress.toString form, which puts a slash and possibly a host name before the dotted
		 * address. The result is empty when there is none.
		 */
		public String getIPAddress() {
			String ip = "";
			try {
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				if (interfaces.size() > 0) {
					for (NetworkInterface intf : interfaces) {
						List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
						if (addrs.size() > 0) {
							for (InetAddress addr : addrs) {
								if (!addr.isLoopbackAddress()) {
									if (addr instanceof Inet4Address) {
										ip = addr.toString();
									}
								}
							}
						}
					}
				}

			}
			catch (SocketException ex) {
				Log.e(TAG, ex.toString());
			}
			return ip;
		}

		/**
		 * Without ACCESS_NETWORK_STATE for the package checked here, the answer is true. From API
		 * 28 it is whether the active network has the INTERNET capability, and false when there is
		 * no active network; earlier releases use depricatedIsNetworkAvailable.
		 */
		public boolean isNetworkAvailable() {
			boolean result = true;
			if (getApplicationContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, "com.dorralio.nbasupercard") == PackageManager.PERMISSION_GRANTED) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
					if (capabilities != null) {
						result = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
					} else {
						result = false;
					}
				} else {
					result = depricatedIsNetworkAvailable(cm);
				    Log.i(TAG, "OLD isNetworkAvailable()" + result);
				}
			} else {
				Log.e(TAG, "isNetworkAvailable(): ACCESS_NETWORK_STATE permission NOT granted!");
				result = true;
			}
			return result;
		}

		/**
		 * With an active NetworkInfo, its connected state decides. With none, API 23 and later
		 * require Wi-Fi or cellular transport on the active network, and older releases require a
		 * connected Wi-Fi or mobile network.
		 */
		private boolean depricatedIsNetworkAvailable(ConnectivityManager cm) {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
					if (capabilities == null
							|| (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
						return false;
					}
				} else {
					NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if ((wifiInfo == null || !wifiInfo.isConnected())
							&& (mobileInfo == null || !mobileInfo.isConnected())) {
						return false;
					}
				}
			} else if (!activeNetwork.isConnected()) {
				return false;
			}
			return true;
		}

		/**
		 * Enables the launcher component for "Icon" + aAltIconIndex and disables every other name
		 * in assets/icons.txt. Each name maps to <package>.<name>, so "Icon2" becomes
		 * com.dorralio.nbasupercard.Icon2. An index not in the list falls back to the first name,
		 * and negative indexes are rejected.
		 */
		public void setIconIndex(int aAltIconIndex) {
			if (aAltIconIndex < 0) {
				Log.i(TAG, String.format("setIconIndex: Index out of range: [%d]", aAltIconIndex));
				return;
			}

			if (!mDidParseIcons) {
				// we havent looked for icons yet. Look in asset.
				mDidParseIcons = true;
				// The file's bytes are decoded with the platform default charset and split on
				// commas. Trailing empty pieces are dropped, but names are not trimmed, so a
				// trailing newline stays part of the last name.
				try {
					InputStream stream = getAssets().open("icons.txt");
					ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
					byte[] sharedBuffer = new byte[1024];
					int numBytesRead;
					while ((numBytesRead = stream.read(sharedBuffer)) != -1) {
						byteArray.write(sharedBuffer, 0, numBytesRead);
					}
					byteArray.close();
					stream.close();
					mIconNames = byteArray.toString().split(",",0);
				}
				catch (IOException ignore){}
				if (mIconNames == null || mIconNames.length == 0) {
					Log.i(TAG, String.format("There are no Dynamic Icons",aAltIconIndex));
				}

			}

			// do nothing if no dynamic icons exist
			if (mIconNames == null || mIconNames.length == 0) {
				return;
			}

			// An index with no matching name, such as 7 when the list is Icon0,Icon1, falls back
			// to the first listed name.
			String targetName = "Icon" + String.valueOf(aAltIconIndex);
			Boolean didFindTargetName = false;
			for (String icon: mIconNames) {
				if (icon.equals(targetName)) {
					didFindTargetName = true;
					break;
				}
			}

			if (!didFindTargetName) {
					targetName = mIconNames[0];
					Log.i(TAG, "Invalid target name. Using default: " + targetName);
			}

			// Every listed component is set, enabled for the target and disabled otherwise, with
			// DONT_KILL_APP so the process keeps running. The first failure stops the loop and
			// leaves the earlier components already changed.
			for (String iconName: mIconNames) {
				Boolean didEnabled = iconName.equals(targetName);
				try {
					getPackageManager().setComponentEnabledSetting(new ComponentName("com.dorralio.nbasupercard", "com.dorralio.nbasupercard" + "." + iconName),
						didEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				}
				catch (Exception ex) {
					Log.i(TAG, "Error while setting IconIndex: "+iconName);
					return;
				}
				Log.i(TAG, String.format("setIconIndex: Setting status for Icon [%s] : {%s}", iconName, didEnabled ? "Enabled" : "Disabled"));
			}
		}


    /**
     * Fetches the advertising ID on a background thread, since the lookup blocks. It delivers a
     * Bundle with id, limit and error set to false, or only error set to true if the lookup
     * failed.
     */
    public void googleAdvertisingIDFetch() {
		 final Activity fActivity = this;
		 runOnUiThread(new Runnable() {
			 public void run() {
				 try {
					class ProcessAdIDResults extends BackgroundTask<Void, AdvertisingIdClient.Info> {
							private ProcessAdIDResults(Activity activity) {
								super(activity);
							}

							@Override
							public AdvertisingIdClient.Info doInBackground(Void... params) {
								AdvertisingIdClient.Info adInfo = null;
								try {
									adInfo = AdvertisingIdClient.getAdvertisingIdInfo(fActivity.getApplicationContext());
								} catch (IOException ex) {
									Log.e(TAG, "Error attempting GoogleAdvertisingIDFetch() " + ex.toString());
									Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
								} catch (GooglePlayServicesNotAvailableException ex) {
									Log.e(TAG, "Error attempting GoogleAdvertisingIDFetch() " + ex.toString());
									Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
								} catch (GooglePlayServicesRepairableException ex) {
									Log.e(TAG, "Error attempting GoogleAdvertisingIDFetch() " + ex.toString());
									Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
								}
								return adInfo;
							}

							@Override
							public void onPostExecute(AdvertisingIdClient.Info adInfo) {
								Bundle results = new Bundle();
								if (adInfo == null) {
									results.putBoolean("error", true);
								}
								else {
									results.putString("id", adInfo.getId());
									results.putBoolean("limit", adInfo.isLimitAdTrackingEnabled());
									results.putBoolean("error", false);
								}
								CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_ADVERTISING_ID, results);
							}
						}
					 new ProcessAdIDResults(fActivity).execute();
				 }
				 catch (Exception ex) {
					Log.e(TAG, "Error attempting GoogleAdvertisingIDFetch() " + ex.toString());
					Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
				 }
			 }
		 });
	 }

	public boolean isGoogleLoginV2() {
			 return false;
	}

	/**
	 * Reads advertising_id and limit_ad_tracking from secure settings on a background thread and
	 * delivers them in the same Bundle shape as googleAdvertisingIDFetch. A missing
	 * limit_ad_tracking setting gives error true.
	 */
	public void amazonAdvertisingIDFetch() {
		final Activity fActivity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					class ProcessAdIDResults extends BackgroundTask<Void, Bundle> {
						private ProcessAdIDResults(Activity activity) {
							super(activity);
						}

						@Override
						public Bundle doInBackground(Void... params) {
							Bundle results = new Bundle();
							try {
								ContentResolver contentResolver = getContentResolver();
								boolean enabled = Settings.Secure.getInt(contentResolver, "limit_ad_tracking") != 0;
								String adId = Settings.Secure.getString(contentResolver, "advertising_id");

								results.putString("id", adId);
								results.putBoolean("limit", enabled);
								results.putBoolean("error", false);
							} catch (Settings.SettingNotFoundException ex) {
								Log.e(TAG, "Error attempting amazonAdvertisingIDFetch() " + ex.toString());
								Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
								results.putBoolean("error", true);
							}
							return results;
						}

						@Override
						public void onPostExecute(Bundle results) {
							CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_ADVERTISING_ID, results);
						}
					}
					new ProcessAdIDResults(fActivity).execute();
				}
				catch (Exception ex) {
					Log.e(TAG, "Error attempting amazonAdvertisingIDFetch() " + ex.toString());
					Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
				}
			}
		});
	}

	/**
	 * When the lowercased JSON contains the keyword checked here, sends a broadcast asking for the
	 * store to be opened; otherwise it does nothing.
	 */
	public void openPlatformGameStoreForPlayableAds(final String appLovinDataJSON) {
		if ((appLovinDataJSON).toLowerCase().contains("facebook")) {
			//send broadcast to the facebook cloud gaming daemon for opening play store
			Intent intent = new Intent("com.facebook.cloud_gaming_daemon.SDK_REQUEST");
			intent.putExtra("type", "openPlayStore");
			getApplicationContext().sendBroadcast(intent);
		}
	}


    /**
     * Builds a message/rfc822 send intent and opens a chooser on the UI thread. A null attachment
     * sends text only. The sentinel value compared below attaches thirteen images, headshot_full_0
     * through headshot_full_12 from files/public, and any other text is written to a temp file and
     * attached. Attachment failures are logged, and the mail goes out without them.
     */
    public void sendEmail(String subject, String body, String emailAddress, String attachment) {

		Boolean sendMultiple = attachment != null && attachment.equals("SECRET_SEND_ALL_STRING");
		final String fSubject = subject;
		final String fBody = body;
		final String fAddress = emailAddress;
		final String fAttachment = attachment;
		final Intent fEmailIntent = new Intent(sendMultiple ? android.content.Intent.ACTION_SEND_MULTIPLE : android.content.Intent.ACTION_SEND);
		fEmailIntent.setType("message/rfc822");
		fEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { fAddress });
		fEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fSubject);
		fEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, fBody.subSequence(0, fBody.length()));
		if (fAttachment != null) {
			// Every activity that can handle the intent is granted access to each attachment URI
			// ahead of time.
			List<ResolveInfo> emailServices = queryIntentActivities(fEmailIntent, 0);
			if (sendMultiple) {
				try {
					ArrayList<Uri> uris = new ArrayList<Uri>();
					for (int i = 0; i < (14 - 1); ++i) {
						String imagesPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/public/headshot_full_" + String.valueOf(i) + ".jpg";
						File newFile = new File(imagesPath);
						Uri contentUri;
						// Up to API 21 a file URI is used; later releases use a FileProvider
						// content URI, and getUriForFile throws unless that authority is declared
						// for a provider.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
							contentUri = Uri.fromFile(newFile);
						} else {
							contentUri = FileProvider.getUriForFile(this, "com.dorralio.nbasupercard.fileprovider", newFile);
						}
						for (ResolveInfo service : emailServices) {
							String emailServicePackageName = service.activityInfo.packageName;
							grantUriPermission(emailServicePackageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
							grantUriPermission(emailServicePackageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							grantUriPermission(emailServicePackageName, contentUri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
						}
						uris.add(contentUri);
					}
					fEmailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
				}
				catch (Exception ex) {
					Log.i(TAG, "sendEmail Exception: " + ex.toString());
				}
			} else {
				try {
					// The temp file goes in the app's external files directory and is removed when
					// the VM exits normally.
					File cacheFile = File.createTempFile("cdemail", ".txt", getApplicationContext().getExternalFilesDir(null));
					FileWriter cacheFileWriter = new FileWriter(cacheFile);

					cacheFileWriter.write(fAttachment);
					cacheFileWriter.close();
					cacheFile.deleteOnExit();
					Uri contentUri;
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
						contentUri = Uri.fromFile(cacheFile);
					} else {
						contentUri = FileProvider.getUriForFile(this, "com.dorralio.nbasupercard.fileprovider", cacheFile);
					}
					for (ResolveInfo service : emailServices) {
						String emailServicePackageName = service.activityInfo.packageName;
						grantUriPermission(emailServicePackageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
						grantUriPermission(emailServicePackageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						grantUriPermission(emailServicePackageName, contentUri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
					}
					fEmailIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
				} catch (Exception ex) {
					Log.i(TAG, "sendEmail Exception: " + ex.toString());
				}
			}
		}

        final Activity fActivity = this;
		runOnUiThread(new Runnable() {
			public void run() {
		    	try {
			    	startActivity(Intent.createChooser(fEmailIntent, "Sending e-mail..."));
		    	}
		    	catch (android.content.ActivityNotFoundException ex) {
			    	Toast.makeText(fActivity, "There are no e-mail clients installed.",
				    	Toast.LENGTH_SHORT).show();
		    	}
		    	catch (Exception ex) {
					Log.i(TAG, "sendEmail startActivity Exception: " + ex.toString());
		    	}
			}
		});
     }

    /**
     * Opens a chooser for a plain-text send with the given body and subject.
     */
    public void shareText(final String bodyText, final String subjectText, final String chooserTitle) {
		final Activity fActivity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, bodyText);
				intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
				intent.setType("text/plain");
				fActivity.startActivity(Intent.createChooser(intent, chooserTitle));
			}
		});
	}

	/**
	 * Shares the file at fullImagePath as a JPEG through a chooser. If no URI can be built, the
	 * error is logged and nothing is shown. The file is marked for deletion when the VM exits.
	 */
	public void shareImage(final String fullImagePath, final String bodyText, final String subjectText, final String chooserTitle) {
		final Activity fActivity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpg");
				File newFile = new File(fullImagePath);
				newFile.deleteOnExit();
				Uri contentUri;
				try {
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
						contentUri = Uri.fromFile(newFile);
					} else {
						contentUri = FileProvider.getUriForFile(fActivity, "com.dorralio.nbasupercard.fileprovider", newFile);
					}
				}
				catch(Exception ex) {
					Log.e(TAG, "shareImage: FAIL to build FileProvider: " + ex.toString());
					return;
				}
				intent.putExtra(Intent.EXTRA_STREAM, contentUri);
				intent.putExtra(Intent.EXTRA_TEXT, bodyText);
				intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);

				fActivity.startActivity(Intent.createChooser(intent, chooserTitle));
			}
		});
	}
	//endregion
}
