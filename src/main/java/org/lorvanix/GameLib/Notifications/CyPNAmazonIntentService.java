/*
 * Receives Amazon Device Messaging callbacks and turns each incoming push into a scheduled local
 * notification. For each message, the extras are first checked against the MD5 sum that ADM
 * supplies, then flattened into a JSON object string and passed, with the message id and text, to
 * CyNotificationsManager. On registration, the new registration id and the app version name are
 * stored through CyNotificationsManager. The static ADM instance is created only by
 * InitDeviceRegistrationToServer, so unregistration acts only after registration has run in the
 * same process. The nested receiver routes ADM broadcasts to this service.
 */
package org.lorvanix.GameLib.Notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Utils.CyDeviceUtils;

public class CyPNAmazonIntentService extends ADMMessageHandlerBase
{

    private static final String REGISTER_ROUTE = "/register";
    private static final String UNREGISTER_ROUTE = "/unregister";
    private static final String INTENT_JSON_MESSAGE = "message";
    private static final String INTENT_JSON_TIMEKEY = "timeStamp";
    private static final String INTENT_JSON_CONSOLIDATION = "collapse_key";
    private static final String TAG = "CyPNAmazonIntentService";
    /**
     * Set only by InitDeviceRegistrationToServer and read by InitDeviceUnregistrationToServer;
     * being static, it is shared by every instance of the service.
     */
    private static ADM m_amazonCM = null; //for amazon message
    private static String m_amazonRegistrationID = null;

    /**
     * Broadcast receiver that hands ADM intents to CyPNAmazonIntentService, whose class it passes
     * to the base constructor.
     */
    public static class CyPNAmazonReceiver extends ADMMessageReceiver {
        public CyPNAmazonReceiver() {
            super(CyPNAmazonIntentService.class);
        }
    }

    /**
     * The no-argument constructor uses the fully qualified class name as the service name.
     */
    public CyPNAmazonIntentService()
    {
        super(CyPNAmazonIntentService.class.getName());
    }

    public CyPNAmazonIntentService(String className)
    {
        super(className);
    }

    /**
     * Handles one push by reading the message id, text and timestamp from the extras. When the
     * text or timestamp is missing it only logs this and still schedules a notification with
     * whatever was found.
     */
    @Override
    protected void onMessage(final Intent intent)
    {
        CyDebug.i(TAG, "ADM UbiPNAmazonIntentService:onMessage");

        final Bundle extras = intent.getExtras();
        // The checksum is only compared and logged; a mismatch does not stop the notification
        // below.
        verifyMD5Checksum(extras);
        final String message_id = extras.getString("id");

        final String message = extras.getString(INTENT_JSON_MESSAGE);
        final String sent = extras.getString(INTENT_JSON_TIMEKEY);

        if ((message == null) || (sent == null)) {
            CyDebug.i(TAG,"ADM SampleADMMessageHandler:onMessage " +
                    "Unable to extract message data." +
                    "Make sure that INTENT_JSON_MESSAGE and INTENT_JSON_TIMEKEY values match data elements of your JSON message");
        }

        String extrasString = null;

        if (extras != null) {
            // Builds a flat JSON object that pairs every extra's key with its string value, in the
            // bundle's key order; for extras id=7 and message=hi this gives
            // {"id":"7","message":"hi"}.
            extrasString = "{";
            Set<String> keys = extras.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String entry = iterator.next();
                extrasString = extrasString + JSONObject.quote(entry) + ":" + JSONObject.quote(extras.getString(entry));
                // A comma is added only when another key follows, so the last pair has no trailing
                // comma.
                if (iterator.hasNext()) {
                    extrasString = extrasString + ",";
                }
            }
            extrasString = extrasString + "}";
        }

        generateNotification(getApplicationContext(), message_id, message, extrasString);
    }

    /**
     * Schedules with id 0 and a fixed "alertAction" label, passing the extras string through
     * unchanged.
     */
    private static void generateNotification(Context context, String messageId, String message, String extrasString)
    {
        CyNotificationsManager.SchedulePushNotification(context, 0, messageId, message, "alertAction", extrasString);
    }

    /**
     * Recomputes the MD5 over every extra except the ADM checksum itself and the collapse key,
     * then compares it with the value ADM sent, ignoring surrounding whitespace; the outcome is
     * only logged.
     */
    private void verifyMD5Checksum(Bundle extras)
    {
        Set<String> keys = extras.keySet();

        Map<String, String> messageData = new HashMap<String, String>();
        for (String key : keys)
        {
            if (key.equals("adm_message_md5") || key.equals(INTENT_JSON_CONSOLIDATION)) {
                continue;
            }
            messageData.put(key, extras.getString(key));
        }

        CyPNAmazonMD5ChecksumCalculator cs = new CyPNAmazonMD5ChecksumCalculator();
        String appMD5 = cs.calculateChecksum(messageData);
        CyDebug.i(TAG,"ADM UbiPNAmazonIntentService:onMessage App md5: " + appMD5);
        String admMD5 = extras.getString("adm_message_md5");
        CyDebug.i(TAG,"ADM UbiPNAmazonIntentService:onMessage ADM md5: " + admMD5);
        if (!admMD5.trim().equals(appMD5.trim())) {
            CyDebug.i(TAG,"ADM UbiPNAmazonIntentService:onMessage MD5 checksum verification failure. Message received with errors");
        }
    }

    @Override
    protected void onRegistrationError(String error)
    {
        CyDebug.i(TAG, "ADM UbiPNAmazonIntentService:onRegistrationError " + error);
    }

    /**
     * Logs the id, then stores it together with the current package version name through
     * CyNotificationsManager.
     */
    @Override
    protected void onRegistered(final String registrationId)
    {
        CyDebug.i(TAG, "ADM UbiPNAmazonIntentService:onRegistered");

        CyDebug.i(TAG, "ADM " + registrationId);

        String appVersion = CyDeviceUtils.GetPackageVersionName();
        CyDebug.i(TAG, "Device registered, registration ID = " + registrationId + " version: " + appVersion);
        CyNotificationsManager.StorePushNotificationInfo(registrationId, appVersion);
    }

    @Override
    protected void onUnregistered(String arg0)
    {
        CyDebug.i(TAG, "ADM UbiPNAmazonIntentService:onUnregistered");
    }

    /**
     * Fetches the given URL with a GET on a background AsyncTask, so the caller returns at once;
     * the response body is only logged, and any failure is logged and swallowed.
     */
    private static void sendHttpRequest(Context context,final String httpRequest)
    {
        CyDebug.i(TAG, "ADM Sending http request " + httpRequest);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params)
            {
                HttpURLConnection conn = null;

                try {
                    URL url = new URL(httpRequest);

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");

                    // A timeout of zero means no timeout, so the background task waits until the
                    // server answers or the connection drops.
                    conn.setConnectTimeout(0);
                    conn.setReadTimeout(0);
                    conn.connect();

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Each line is given a newline again because readLine strips line endings.
                    while ((line = in.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    in.close();

                    CyDebug.i(TAG, "ADM " + sb.toString());

                } catch (MalformedURLException e) {
                    CyDebug.i(TAG, "ADM " + e.getMessage());
                } catch (ProtocolException e) {
                    CyDebug.i(TAG, "ADM " + e.getMessage());
                } catch (IOException e) {
                    CyDebug.i(TAG, "ADM " + e.getMessage());
                } finally {
                    // Disconnect runs after success and after every caught failure; conn is still
                    // null when the URL could not be parsed.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }
        }.execute();
    }


    /**
     * Only logs the id; no request is made from here.
     */
    public static void registerAppInstance(Context context, String registrationId)
    {
        CyDebug.i(TAG, "ADM Sending registration id to 3rd party server " + registrationId);
    }

    public static void unregisterAppInstance(Context context, String registrationId)
    {
        CyDebug.i(TAG, "ADM Sending unregistration id to 3rd party server " + registrationId);
    }


    /**
     * Creates the shared ADM instance and starts registration only when the device supports ADM;
     * the result arrives later through onRegistered or onRegistrationError.
     */
    public static void InitDeviceRegistrationToServer(Activity currentActivity)
    {
        m_amazonCM = new ADM(currentActivity);

        if (m_amazonCM.isSupported())
        {
            m_amazonCM.startRegister();
        }
    }

    public static void InitDeviceUnregistrationToServer(Activity currentActivity)
    {
        // Skips unregistration when registration was never started, when ADM is unsupported, or
        // when no registration id is held yet; otherwise ADM later calls onUnregistered.
        if ( (m_amazonCM != null) && m_amazonCM.isSupported() && (m_amazonCM.getRegistrationId() != null))
        {
            m_amazonCM.startUnregister();
        }
    }

}
