/*
 * Turns a scheduled broadcast into a visible notification. The broadcast carries a prebuilt
 * Notification, an id and a package name, and onReceive gives the notification a tap action that
 * opens that package's launcher activity before posting it.
 */
package com.bradero.dc3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AlarmReceiver  extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION_BUNDLEID = "bundle-id";
    public static final String NOTIFICATION = "notification";
    public static final String OPENED_FROM_PUSH = "push_notification_event";
    @Override
    public void onReceive(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // The package name comes from the broadcast extra. If that package has no launch activity,
        // the result is null and the flag and extra setup below is skipped.
        Intent launchIntent = pm.getLaunchIntentForPackage(intent.getStringExtra(NOTIFICATION_BUNDLEID));
        if (launchIntent != null) {
            launchIntent.setPackage(null);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Marks the launch so the started activity can tell a notification tap from an
            // ordinary start.
            launchIntent.putExtra(OPENED_FROM_PUSH, "opened_from_push_notification");
        }
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the tap
        // carries this launch intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context,0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        if (notification != null) {
            notification.contentIntent = contentIntent;
            // A missing id extra falls back to 1. Posting with an id that is already shown
            // replaces that notification.
            notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 1), notification);
        }
    }
}
