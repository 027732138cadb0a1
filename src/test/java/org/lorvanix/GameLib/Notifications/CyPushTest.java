/*
 * Drives both push registration paths and ADM message handling. Each path ends either in a native
 * onPushNotificationInfo call or in a log line or a posted notification. AsyncTask work is held in
 * a paused executor until runAll(). ADM broadcasts are carried through the receiver into
 * CyPNAmazonIntentService by deliver(). Logs, shared preferences "CyNotificationsManager" key
 * "registration_id", and the notification manager are then inspected.
 */
package org.lorvanix.GameLib.Notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.device.messaging.ADM;
import host.NativeRecord;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CyPushTest
{
    private Activity m_activity;
    /**
     * Queues AsyncTask background work so the test decides when it runs.
     */
    private final PausedExecutorService m_background = new PausedExecutorService();

    @Before
    public void start()
    {
        // Clears recorded native calls left over from earlier tests in the same JVM.
        NativeRecord.clear();
        ShadowPausedAsyncTask.overrideExecutor(m_background);
        m_activity = Robolectric.buildActivity(CyUnityActivity.class).setup().get();
        // ADM's declared state is static, so each test resets it to a supported device with no
        // registration error.
        ADM.declareSupported(true);
        ADM.declareRegistrationError(null);
    }

    private static boolean logged(String text)
    {
        // Matches a substring of any message captured by ShadowLog during the test.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /** ADM's broadcasts reach the receiver, which starts the handler service; its work runs to the end. */
    private void deliver()
    {
        // Runs pending main-looper work first, so queued broadcasts reach the receiver and it can
        // start the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so each one is built and sent
        // startCommand(flags 0, startId 1) by hand. The loop drains every start, including those
        // queued while earlier ones ran.
        for (Intent i; (i = shadowOf(m_activity.getApplication()).getNextStartedService()) != null; )
        {
            Robolectric.buildService(CyPNAmazonIntentService.class, i).create().startCommand(0, 1);
        }
        // Idles every looper so work posted by the service's worker thread finishes. The main
        // looper is then idled again for anything posted back to it.
        ShadowLooper.getAllLoopers().forEach(l -> shadowOf(l).idle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gcmRegistrationHandsTheTokenAndVersionToTheGame()
    {
        CyPNGoogleIntentService.InitDeviceRegistrationToServer(m_activity);
        // Registration runs as an AsyncTask, so nothing is stored or recorded until the paused
        // executor runs.
        m_background.runAll();
        String token = m_activity.getSharedPreferences("CyNotificationsManager", 0).getString("registration_id", null);
        // The stored token embeds the manifest's games APP_ID meta-data; the next test removes
        // that entry.
        assertTrue(token.contains("runeguard-games-app-id"));
        assertEquals(List.of("CyNotificationsManager.onPushNotificationInfo(" + token + ", 1.0.0)"), NativeRecord.calls());
    }

    @Test
    public void gcmWithoutTheAppIdOnlyLogs() throws Exception
    {
        shadowOf(m_activity.getPackageManager()).getInternalMutablePackageInfo(m_activity.getPackageName())
            .applicationInfo.metaData.remove("com.google.android.gms.games.APP_ID");
        CyPNGoogleIntentService.InitDeviceRegistrationToServer(m_activity);
        m_background.runAll();
        assertTrue(logged("GCM registering failed."));
        assertEquals(List.of(), NativeRecord.calls());
    }

    @Test
    public void admRegistersAndUnregisters()
    {
        CyPNAmazonIntentService.InitDeviceRegistrationToServer(m_activity);
        deliver();
        // A fresh ADM instance reads the same registration id, so the id is held outside any one
        // instance.
        String id = new ADM(m_activity).getRegistrationId();
        assertEquals(List.of("CyNotificationsManager.onPushNotificationInfo(" + id + ", 1.0.0)"), NativeRecord.calls());

        CyPNAmazonIntentService.InitDeviceUnregistrationToServer(m_activity);
        deliver();
        assertTrue(logged("onUnregistered"));
        // Unregistering clears that id, and the test expects no native call for it.
        assertNull(new ADM(m_activity).getRegistrationId());
    }

    @Test
    public void admRegistrationErrorKeepsTheStoredIdAndTellsTheGameNothing()
    {
        CyPNAmazonIntentService.InitDeviceRegistrationToServer(m_activity);
        deliver();
        String stored = m_activity.getSharedPreferences("CyNotificationsManager", 0).getString("registration_id", null);
        // The first registration's call is dropped so the second one can be checked for silence.
        NativeRecord.clear();

        ADM.declareRegistrationError("SERVICE_NOT_AVAILABLE");
        CyPNAmazonIntentService.InitDeviceRegistrationToServer(m_activity);
        deliver();
        assertTrue(logged("onRegistrationError SERVICE_NOT_AVAILABLE"));
        // An error on re-registration leaves the earlier stored id in place.
        assertEquals(stored, m_activity.getSharedPreferences("CyNotificationsManager", 0).getString("registration_id", null));
        assertEquals(List.of(), NativeRecord.calls());
    }

    /**
     * Sends one ADM message carrying the keys the handler reads (id, message, timeStamp,
     * adm_message_md5). It checks the single notification that results: its tap intent opens
     * CyUnityActivity with an "extras" JSON holding id and message, and its title and text are
     * shown. It returns that notification.
     */
    private Notification message(String md5, String text) throws Exception
    {
        Bundle data = new Bundle();
        data.putString("id", "m1");
        data.putString("message", text);
        data.putString("timeStamp", "1700000000");
        data.putString("adm_message_md5", md5);
        ADM.send(m_activity, data);
        deliver();
        Notification[] posted = shadowOf((NotificationManager) m_activity.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
        // Exactly one, so a mismatched checksum still produces a notification and never a second
        // one.
        assertEquals(1, posted.length);
        Intent tap = shadowOf(posted[0].contentIntent).getSavedIntent();
        assertEquals(CyUnityActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("m1", new JSONObject(tap.getStringExtra("extras")).getString("id"));
        assertEquals(text, new JSONObject(tap.getStringExtra("extras")).getString("message"));
        assertEquals("Runeguard", posted[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, posted[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return posted[0];
    }

    @Test
    public void admMessageWithItsChecksumPostsANotification() throws Exception
    {
        // This checksum is expected to verify for this content, as the missing failure log shows.
        message("ElgyL6tpPESGGsZatdPMNQ==", "Your shield is ready");
        assertFalse(logged("MD5 checksum verification failure"));
    }

    @Test
    public void admMessageWithQuotesAndAWrongChecksumIsLoggedAndStillShown() throws Exception
    {
        // Quotes, a line break and a backslash must survive both the JSON extras and the
        // notification text unchanged, while the checksum is expected to fail verification.
        message("AAAAAAAAAAAAAAAAAAAAAA==", "Your \"shield\" is\nready \\o/");
        assertTrue(logged("MD5 checksum verification failure"));
    }
}
