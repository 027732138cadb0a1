// Stand-in for Amazon Device Messaging (com.amazon.device.messaging): only the members this project calls.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Turns each ADM broadcast into a start of the app's handler service, with what it carries. */
public class ADMMessageReceiver extends BroadcastReceiver
{
    private final Class<?> m_serviceClass;

    public ADMMessageReceiver(Class<?> serviceClass)
    {
        m_serviceClass = serviceClass;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.startService(new Intent(intent).setClass(context, m_serviceClass));
    }
}
