/*
 * Obtains a push-notification registration token for the device and passes it, with the app's
 * version name, to CyNotificationsManager. InitDeviceRegistrationToServer reads the Google API ID
 * from the application's manifest meta-data into shared static state, then calls
 * registerInBackground. That method posts to the UI thread, which creates and starts an AsyncTask
 * whose background thread requests the token. All fields are static, so every instance shares
 * them, and the second constructor writes the same API ID the initializer later reads.
 */
package org.lorvanix.GameLib.Notifications;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Utils.CyDeviceUtils;

public class CyPNGoogleIntentService {
    private static final String TAG = "CyPNGoogleIntentService";

    /**
     * Holds the running registration task; set on the UI thread and cleared in onPostExecute once
     * the background work finishes.
     */
    private static AsyncTask<Void, Void, Void> m_PNRegisterToServerTask = null;

    private static GoogleCloudMessaging m_googleCM = null; // GoogleCloudMessaging object handling registration
    private static String m_googleAPIAppID = null; // Google API ID of the application
    private static String m_googleRegistrationID = null; // String to uniquely identify this device/application. Retreived from GCM

    public CyPNGoogleIntentService() {
    }

    public CyPNGoogleIntentService(String idName) {
        CyDebug.i(TAG, "GCM: UbiPNGoogleIntentService constructor");
        // Writes the shared static ID, which InitDeviceRegistrationToServer overwrites when it
        // reads the meta-data.
        m_googleAPIAppID = idName;
    }

    private static void registerInBackground(final Activity context) {
        // The AsyncTask is created and started from the UI thread, so the caller may be on any
        // thread.
        context.runOnUiThread(new Runnable() {
            public void run() {
                m_PNRegisterToServerTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // getToken blocks on the network, which is why it runs in
                            // doInBackground; on IOException nothing is stored and no retry
                            // follows.
                            m_googleRegistrationID = InstanceID.getInstance(context).getToken(m_googleAPIAppID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                            String version = CyDeviceUtils.GetPackageVersionName();

                            CyDebug.i(TAG, "Device registered, registration ID = " + m_googleRegistrationID + " version: " + version);
                            CyNotificationsManager.StorePushNotificationInfo(m_googleRegistrationID, version);

                        } catch (IOException exception) {
                            CyDebug.i(TAG, "GCM registering failed.");
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        m_PNRegisterToServerTask = null;
                    }
                };

                m_PNRegisterToServerTask.execute(null, null, null);
            }
        });
    }

    static public void InitDeviceRegistrationToServer(Activity activity) {
        // Retreive the Google API ID from meta-data
        m_googleCM = GoogleCloudMessaging.getInstance(activity);
        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            m_googleAPIAppID = bundle.getString("com.google.android.gms.games.APP_ID");

            CyDebug.i(TAG, "InitDeviceRegistrationToServer using Google API ID: " + m_googleAPIAppID);
            registerInBackground(activity);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            CyDebug.e(TAG, "InitDeviceRegistrationToServer failed retrieving meta-data com.google.android.gms.games.APP_ID: ", e);
        }
    }
}
