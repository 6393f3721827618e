/*
 * Runs GameActivity under Robolectric, with ShadowGameActivity counting calls to
 * nativeOnBackPressed, and checks what a launch sets up: the engine fields, the GL surface,
 * immersive flags on focus and the path a back key takes to native code. It also drives local
 * notifications end to end, from the static scheduling helpers to the alarm service, then
 * AlarmReceiver, then a posted notification. Each test that calls these helpers launches an
 * activity first. Alarms and notifications are read through the shadows of the system services
 * taken in setUp, and the last test checks the event logged when a share result comes back.
 */
package com.bradero.dc3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.bradero.lib.GF2Activity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameActivity.class)
public class GameActivityTest {
	private Application app;
	/**
	 * Shadow of the alarm service, so scheduled alarms can be listed, inspected and fired without
	 * waiting in real time.
	 */
	private ShadowAlarmManager alarms;
	/**
	 * The real notification manager; its shadow is taken at each assertion to count or fetch what
	 * was posted.
	 */
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * setup moves the activity through create, start and resume. Each call builds a new instance,
	 * which the storage check relies on when it launches twice.
	 */
	private GameActivity launch() {
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@Test
	public void launchRunsTheEngineSetup() {
		GameActivity activity = launch();
		// A launch registers the activity as the engine's main activity.
		assertSame(activity, GF2Activity.mainActivity.get());
		// With storage in its default state, the external files dir is kept as an absolute path
		// string.
		assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), ReflectionHelpers.getField(activity, "externalFilesDir"));
		assertNotNull(ReflectionHelpers.getField(activity, "externalOBBDir"));
		assertNotNull(ReflectionHelpers.getField(activity, "minfo"));
		assertNotNull(ReflectionHelpers.getField(activity, "soundPlayer"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The first child of the content frame is the GL surface the engine draws into.
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);

		// With external storage reported as unknown, a fresh launch stores an empty string instead
		// of a path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		assertEquals("", ReflectionHelpers.getField(launch(), "externalFilesDir"));
	}

	@Test
	public void backGestureReachesNative() throws Exception {
		// The platform reads the opt-in from the manifest; Robolectric is told it here.
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
		// The flag is true only if the manifest text contains the attribute exactly as written
		// here.
		ShadowApplication.setEnableOnBackInvokedCallback(manifest.contains("android:enableOnBackInvokedCallback=\"true\""));
		// The activity gets window focus before any key event is dispatched to it.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true).get();
		Object viewRoot = activity.getWindow().getDecorView().getViewRootImpl();
		// A back press is a down event and then an up event, fed through the view root as the
		// platform delivers them, so the platform's back dispatch is covered instead of a direct
		// onBackPressed call.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			ReflectionHelpers.callInstanceMethod(viewRoot, "dispatchInputEvent",
					ClassParameter.from(InputEvent.class, new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
		}
		// Back handling can be posted to the main looper, so queued work runs before anything is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowGameActivity shadow = Shadow.extract(activity);
		// The down and up pair makes exactly one native call, and the activity stays open, so back
		// goes to the engine and does not finish the activity.
		assertEquals(1, shadow.backPressedCalls);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void focusSetsImmersiveFlags() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		View decor = controller.get().getWindow().getDecorView();
		// Gaining focus applies the mask built from the six flags: layout behind the bars, hidden
		// navigation and status bar, and sticky immersive mode.
		controller.windowFocusChanged(true);
		int expected = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(expected, decor.getSystemUiVisibility());
		// The flags are cleared by hand so the next check shows that losing focus sets nothing
		// back.
		decor.setSystemUiVisibility(0);
		controller.windowFocusChanged(false);
		assertEquals(0, decor.getSystemUiVisibility());
	}

	@Test
	public void scheduleSetsAlarmCarryingTheNotification() {
		launch();
		// Read before scheduling, because the trigger time is elapsed realtime plus the delay in
		// seconds times 1000. The exact match below needs the clock not to move between this read
		// and the calls.
		long now = SystemClock.elapsedRealtime();
		GameActivity.scheduleLocalNotificationStatic(7, 90.7f, "Your patients miss you");
		// A second schedule with the same id leaves one alarm, the later one, so 30 s gives now +
		// 30000 ms.
		GameActivity.scheduleLocalNotificationStatic(7, 30f, "Come back");
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.get(0).getType());
		assertEquals(now + 30000, scheduled.get(0).getTriggerAtMs());
		// The alarm's pending intent targets AlarmReceiver and carries the id and the whole built
		// Notification as extras.
		Intent intent = shadowOf(scheduled.get(0).operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals(7, intent.getIntExtra(AlarmReceiver.NOTIFICATION_ID, 0));
		Notification notification = intent.getParcelableExtra(AlarmReceiver.NOTIFICATION);
		assertEquals("Dr. Cares", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		// The notification uses the app's channel and notification icon, and the drawable check
		// shows that the icon resource resolves.
		assertEquals("dr_cares_channel", notification.getChannelId());
		assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
		assertNotNull(app.getDrawable(R.drawable.notification_icon));
	}

	@Test
	public void firedAlarmPostsNotificationThatOpensTheLauncher() {
		launch();
		GameActivity.scheduleLocalNotificationStatic(7, 60f, "Come back");
		// Firing the alarm delivers its broadcast, and idling the main looper lets AlarmReceiver
		// post the notification under id 7.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens GameActivity with the opened-from-push marker extra.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("opened_from_push_notification", tap.getStringExtra(AlarmReceiver.OPENED_FROM_PUSH));
	}

	@Test
	public void alarmWithoutIdPostsUnderOneAndWithoutNotificationPostsNothing() {
		Notification notification = new Notification.Builder(app, "dr_cares_channel").setSmallIcon(R.drawable.notification_icon).build();
		// A bare alarm broadcast that carries only the package extra, with no id and no
		// notification.
		Intent alarm = new Intent(app, AlarmReceiver.class).putExtra(AlarmReceiver.NOTIFICATION_BUNDLEID, app.getPackageName());
		app.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// With no notification extra, nothing is posted.
		assertEquals(0, shadowOf(notifications).size());
		app.sendBroadcast(alarm.putExtra(AlarmReceiver.NOTIFICATION, notification));
		shadowOf(Looper.getMainLooper()).idle();
		// With a notification but no id extra, the notification is posted under id 1.
		assertNotNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void unscheduleAllCancelsIdsUpTo29AndClearsShownNotifications() {
		launch();
		// Ids 0 and 29 are the ends of the range that is cancelled, and 30 lies just past it.
		for (int id : new int[] {0, 29, 30}) {
			GameActivity.scheduleLocalNotificationStatic(id, 60f, "Come back");
		}
		// A notification that is already showing and was posted directly, which unscheduling
		// clears too.
		notifications.notify(3, new Notification.Builder(app, "dr_cares_channel").setSmallIcon(R.drawable.notification_icon).build());
		GameActivity.unscheduleAllLocalNotificationsStatic();
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
		assertEquals(1, left.size());
		// The alarm that is left is identified by its request code, which the scheduler set from
		// the notification id 30.
		assertEquals(30, shadowOf(left.get(0).operation).getRequestCode());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void nativeHelpersAnswerFromTheDevice() {
		GameActivity activity = launch();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means not connected.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(GameActivity.isConnected());
		// A network that is only connecting still counts as connected.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertTrue(GameActivity.isConnected());

		// Proxy detection reads the JVM-wide http.proxyHost property. Both proxy properties are
		// cleared first so the host JVM's settings cannot leak in, and the host is cleared again
		// afterwards.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		assertFalse(GameActivity.isHttpProxyEnabledJNI());
		System.setProperty("http.proxyHost", "proxy.local");
		assertTrue(GameActivity.isHttpProxyEnabledJNI());
		System.clearProperty("http.proxyHost");

		// The default user agent is whatever the http.agent system property holds.
		System.setProperty("http.agent", "DrCares/1.0");
		assertEquals("DrCares/1.0", GameActivity.getDefaultUserAgentString());

		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// Only permissions that were granted report true, so camera, which was never granted,
		// reports false.
		assertTrue(activity.selfPermissionGranted(Manifest.permission.POST_NOTIFICATIONS));
		assertFalse(activity.selfPermissionGranted(Manifest.permission.CAMERA));
	}

	@Test
	public void shareResultIsLoggedAsNativeShare() throws Exception {
		launch();
		// Any component will do as the chosen target; it only has to appear again in the logged
		// event.
		ComponentName chosen = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
		Intent callback = new Intent(app, NativeShareReceiver.class);
		// First path: the callback is sent as a pending intent carrying 5 diamonds, and the chosen
		// component is added as fill-in, the way the system chooser reports a pick.
		PendingIntent.getBroadcast(app, 1, new Intent(callback).putExtra("DiamondsReceived", 5), PendingIntent.FLAG_MUTABLE)
				.send(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen));
		// Second path: a plain broadcast with no diamonds extra, which is logged as 0.
		app.sendBroadcast(callback.putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen));
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppsFlyer");
		assertEquals(2, logs.size());
		for (int i = 0; i < 2; i++) {
			assertTrue(logs.get(i).msg, logs.get(i).msg.contains("native_share"));
			// Event 0 comes from the pending intent with 5 diamonds, and event 1 from the plain
			// broadcast with none.
			assertTrue(logs.get(i).msg, logs.get(i).msg.contains("Diamonds_received=" + (i == 0 ? 5 : 0)));
			assertTrue(logs.get(i).msg, logs.get(i).msg.contains("activity_selected=" + chosen));
		}
	}
}
