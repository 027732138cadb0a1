// Stand-in for Amazon Device Messaging (com.amazon.device.messaging): only the members this project calls.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * The device's ADM: whether the device has it is declared by the example or a test. It answers
 * each call with a broadcast to the app's receiver, as ADM does; so does a message that the host
 * sends with send().
 */
public class ADM
{
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    private static boolean s_bSupported = false;
    private static String s_registrationId = null;
    private static String s_registrationError = null;

    private final Context m_context;

    public ADM(Context context)
    {
        m_context = context;
    }

    /** Host side: whether this device has ADM. */
    public static void declareSupported(boolean bSupported)
    {
        s_bSupported = bSupported;
    }

    /** Host side: ADM answers the next registrations with this error (e.g. SERVICE_NOT_AVAILABLE); null answers with the id. */
    public static void declareRegistrationError(String error)
    {
        s_registrationError = error;
    }

    /** Host side: ADM delivers a message with these data to the app. */
    public static void send(Context context, Bundle data)
    {
        deliver(context, new Intent(ACTION_RECEIVE).putExtras(data));
    }

    public boolean isSupported()
    {
        return s_bSupported;
    }

    public String getRegistrationId()
    {
        return s_registrationId;
    }

    /** Registers this app instance (keeping an earlier id) and delivers the id, or the declared error. */
    public void startRegister()
    {
        if (s_registrationError != null)
        {
            deliver(m_context, new Intent(ACTION_REGISTRATION).putExtra("error", s_registrationError));
            return;
        }
        if (s_registrationId == null)
        {
            s_registrationId = "amzn1.adm-registration." + UUID.randomUUID();
        }
        deliver(m_context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", s_registrationId));
    }

    public void startUnregister()
    {
        Intent intent = new Intent(ACTION_REGISTRATION).putExtra("unregistered", s_registrationId);
        s_registrationId = null;
        deliver(m_context, intent);
    }

    private static void deliver(Context context, Intent intent)
    {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
