/*
 * Handles two independent jobs for push messages. StorePushNotificationInfo saves the registration
 * id and app version in a private preferences file, then passes both to native code.
 * SchedulePushNotification posts a Runnable on the main looper that builds and shows one
 * notification. The counter s_iNotificationCount, changed only inside those main-thread Runnables,
 * gives each notification its own id and request code. The two native methods must have their
 * library loaded before they are called.
 */
package org.lorvanix.GameLib.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;

/**
 * Keeps the device's push registration and hands it to the game, and posts the local
 * notifications of push messages; a tap on one opens CyUnityActivity with the message's id,
 * action and extras as Intent extras.
 */
public class CyNotificationsManager
{
    private static final String TAG = "CyNotificationsManager";
    private static final String PREFERENCES = "CyNotificationsManager";
    private static final String CHANNEL_ID = "CyPushNotifications";

    /**
     * Changed only inside the main-looper Runnable, so increments never race; it starts at 0, so
     * the first notification gets 1.
     */
    private static int s_iNotificationCount = 0;

    /** Keeps the registration id and app version in the app's SharedPreferences, then hands them to the game. */
    public static void StorePushNotificationInfo(String registrationId, String appVersion)
    {
        CyDebug.i(TAG, "StorePushNotificationInfo " + registrationId + " version: " + appVersion);
        // Needs CyUnityActivity.onCreate to have run; apply() writes to disk asynchronously, but
        // other reads of these preferences in this process already see the new values.
        CyUnityActivity.s_pGameActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("registration_id", registrationId)
            .putString("app_version", appVersion)
            .apply();
        onPushNotificationInfo(registrationId, appVersion);
    }

    /** Posts the notification delaySeconds from now (0: at once), showing message under the app's name. */
    public static void SchedulePushNotification(final Context context, int delaySeconds, final String id, final String message, final String action, final String extras)
    {
        // The Handler on the main looper lets any thread call this method, and the notification is
        // built on the main thread once the delay ends; seconds become milliseconds through a long
        // multiply, so 90 becomes 90000 and large values cannot overflow int.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            public void run()
            {
                ApplicationInfo app = context.getApplicationInfo();
                CharSequence appName = app.loadLabel(context.getPackageManager());
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The pre-increment gives 1, 2, 3 and so on; each value is both the notification
                // id and the PendingIntent request code.
                int iNotification = ++s_iNotificationCount;

                Intent intent = new Intent(context, CyUnityActivity.class)
                    .putExtra("id", id)
                    .putExtra("action", action)
                    .putExtra("extras", extras);
                // PendingIntents that differ only in extras count as the same one, so a shared
                // request code would let FLAG_UPDATE_CURRENT overwrite an earlier notification's
                // extras; the per-notification code keeps each tap's id, action and extras, and
                // FLAG_IMMUTABLE stops them from being changed.
                PendingIntent tap = PendingIntent.getActivity(context, iNotification, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The small icon falls back to the platform's default app icon when the app
                // declares none (icon 0); setAutoCancel removes the notification once it is
                // tapped.
                Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(app.icon != 0 ? app.icon : android.R.drawable.sym_def_app_icon)
                    .setContentTitle(appName)
                    .setContentText(message)
                    .setContentIntent(tap)
                    .setAutoCancel(true);
                // From Android O a notification without a channel is not shown; creating the same
                // channel id again does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
                    builder.setChannelId(CHANNEL_ID);
                }

                CyDebug.i(TAG, "SchedulePushNotification " + id + ": " + message);
                // Each call uses a distinct id, so notifications stack instead of replacing each
                // other.
                manager.notify(iNotification, builder.build());
            }
        }, delaySeconds * 1000L);
    }

    //----------------------------------------------------------------------------------------------------
    // Native Methods
    //----------------------------------------------------------------------------------------------------
    public static native void onNativeInit(Class<?> pClass);
    /**
     * Receives the same two values that StorePushNotificationInfo has just saved.
     */
    public static native void onPushNotificationInfo(String registrationId, String appVersion);
}
