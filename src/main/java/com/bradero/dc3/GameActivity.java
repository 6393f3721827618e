/*
 * Hosts the native game library and connects it to Android services. It loads the library, sends
 * back presses to native code, and sets up audio, assets, memory info, the accelerometer and
 * storage paths. Static entry points reach the running activity through mainActivity to schedule
 * or cancel local notifications and to check network and proxy state. Scheduled notifications
 * travel as broadcast alarms to AlarmReceiver, keyed by request codes, and
 * unscheduleAllLocalNotifications sweeps codes 0 to 29.
 */
package com.bradero.dc3;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.PermissionChecker;
import java.io.File;

import org.bradero.lib.GF2Accelerometer;
import org.bradero.lib.GF2Activity;
import org.bradero.lib.GF2Bitmap;
import org.bradero.lib.GF2Music;
import org.bradero.lib.GF2Sound;

public class GameActivity extends GF2Activity
{
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "GameActivity";

	static {
		// Loaded in the static initializer so native methods such as nativeOnBackPressed are bound
		// before any instance exists.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// From API 33 the platform back-invocation dispatcher is used, and older versions use the
		// AndroidX back-pressed dispatcher. In both cases the registered callback takes the press
		// and hands it to native code.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,this::nativeOnBackPressed
			);
		} else {
			this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					nativeOnBackPressed();
				}
			});
		}
	}

	@Override
	protected void OnCreateGeneric()
	{
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		audio=(AudioManager)getSystemService(Context.AUDIO_SERVICE);

		backgroundMusicPlayer=new GF2Music(this);
		soundPlayer=new GF2Sound(this);
		assetManager=this.getAssets();
		finishAssetManager();
		minfo=new ActivityManager.MemoryInfo();
		ActivityManager activityManager =(ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(minfo);
		accelerometer=new GF2Accelerometer(this);
		GF2Bitmap.setContext(this);
		File externalDir=getBaseContext().getExternalFilesDir(null);
		// When external storage is unavailable the call returns null, which is stored as an empty
		// string so later readers always get a non-null path.
		externalFilesDir=externalDir==null ? "" : externalDir.getAbsolutePath();
		
		// The OBB directory follows the same rule: null becomes an empty string.
		if(getBaseContext().getObbDir()==null)
			externalOBBDir="";
		else
			externalOBBDir=getBaseContext().getObbDir().getAbsolutePath();

		finishOnCreate();
	}

	protected boolean selfPermissionGranted(String strPermission) {
		boolean result = false;

		int targetSdkVersion = 0;
		try {
			final PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// If the package lookup fails, targetSdkVersion stays 0 and the PermissionChecker
			// branch below is taken.
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (targetSdkVersion >= Build.VERSION_CODES.M) {
			// targetSdkVersion >= Android M, we can
			// use Context#checkSelfPermission
			result = checkSelfPermission(strPermission)
					== PackageManager.PERMISSION_GRANTED;
		} else {
			// targetSdkVersion < Android M, we have to use PermissionChecker
			result = PermissionChecker.checkSelfPermission(this, strPermission)
					== PermissionChecker.PERMISSION_GRANTED;
		}

		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	public static String getDefaultUserAgentString() {
		// System.getProperty returns null when the property is not set.
		return System.getProperty("http.agent");
	}

	public static void unscheduleAllLocalNotificationsStatic()
	{
		// Requires mainActivity to refer to a live GameActivity, since the result is cast and used
		// without a check.
		GameActivity app = (GameActivity)mainActivity.get();
		app.unscheduleAllLocalNotifications();
	}

	public void unscheduleAllLocalNotifications()
	{
		Log.d(TAG, "unscheduleAllLocalNotifications init");

		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Cancels request codes 0 to 29. Because scheduleLocalNotification uses the notification
		// id as the request code, only ids in that range are cleared. Intent matching ignores
		// extras, so this bare intent still finds alarms that were scheduled with extras.
		for (int requestCode = 0; requestCode < 30; ++requestCode) {
			Intent intent = new Intent(this, AlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			try{
				alarmManager.cancel(pendingIntent);
				pendingIntent.cancel();
			}catch(Exception e){

				Log.e(TAG, "AlarmManager update was not canceled. " + e.toString());
			}
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Also removes notifications already on screen, not only pending alarms.
		notificationManager.cancelAll();

		Log.d(TAG, "unscheduleAllLocalNotifications end");
	}

	public static void scheduleLocalNotificationStatic(int id, float timeUntilNotifSec, String notifMessage) {
		GameActivity app = (GameActivity)mainActivity.get();
		app.scheduleLocalNotification(id, timeUntilNotifSec, notifMessage);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Reapplied each time focus returns, so the bars hide again after anything that
			// revealed them.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

	public void scheduleLocalNotification(int id, float timeUntilNotifSec, String notifMessage) {
		// Set up an intent so that tapping the notifications returns to this app:
		Intent intent = new Intent(this, AlarmReceiver.class);
		// The notification is built now and carried inside the broadcast, which AlarmReceiver
		// posts later.
		Notification notify = getNotification(notifMessage);

		intent.putExtra(AlarmReceiver.NOTIFICATION_ID, id);
		intent.putExtra(AlarmReceiver.NOTIFICATION_BUNDLEID, getPackageName());
		intent.putExtra(AlarmReceiver.NOTIFICATION, notify);

		// The id doubles as the request code. Scheduling again with the same id updates the stored
		// extras, and set replaces that alarm's time instead of adding a second alarm.
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The float is cast to long before scaling, which truncates to whole seconds: 2.7 gives
		// 2000 ms. Elapsed realtime keeps counting during sleep, and the WAKEUP type wakes the
		// device when the alarm fires.
		long alarmTimeMs = SystemClock.elapsedRealtime() + ((long)timeUntilNotifSec * 1000);

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// On recent API levels set is inexact, so delivery can come later than alarmTimeMs.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTimeMs, pendingIntent);
		Log.v(TAG, "scheduleLocalNotification -> Alarm already set!!!");
	}

	private Notification getNotification(String content) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+
			CharSequence name = "Dr. Cares Channel";
			String description = "Dr. Cares notification channel";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// Creating an existing channel again does not duplicate it.
			String uniqueId = "dr_cares_channel";
			NotificationChannel channel = new NotificationChannel(uniqueId, name, importance);
			channel.setDescription(description);
			// Register the channel with the system
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
			// On API 26 and later, the channel's importance governs how the notification behaves.
			// The priority set below only matters on older versions.
			builder = new Notification.Builder(this, uniqueId);
		} else
			builder = new Notification.Builder(this);

		builder.setContentTitle("Dr. Cares");
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.notification_icon);
		// Tapping the notification dismisses it.
		builder.setAutoCancel(true);
		builder.setPriority(Notification.PRIORITY_DEFAULT);
		return builder.build();
	}

	public static boolean isConnected() {
		// Returns false when no activity is registered or there is no active network. A network
		// that is still connecting counts as connected.
		GF2Activity activity = mainActivity.get();
		if (activity != null) {
			ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting())
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isHttpProxyEnabledJNI()
	{
		String host = "";
		try {
			host = System.getProperty("http.proxyHost");
			// Unset properties join as the word null, so only the case where both are unset gives
			// null:null and returns false. A host without a port, such as proxy:null, returns
			// true.
			host = host + ":" + System.getProperty("http.proxyPort");
		} catch (Exception ex) {
		}
		return host != null && !host.equals("null:null");
	}

	protected void postMessage(String buffer, String buttonId, String externalId, String message, String status, String type) {
	}

	/**
	 * Implemented in the game library loaded above. Both back-press paths in onCreate call it.
	 */
	public native void nativeOnBackPressed();
}
