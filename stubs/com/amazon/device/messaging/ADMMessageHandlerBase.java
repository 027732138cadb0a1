// Stand-in for Amazon Device Messaging (com.amazon.device.messaging): only the members this project calls.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/** Hands each delivered Intent to the callback for what it carries. */
public abstract class ADMMessageHandlerBase extends IntentService
{
    protected ADMMessageHandlerBase(String className)
    {
        super(className);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent)
    {
        if (ADM.ACTION_RECEIVE.equals(intent.getAction()))
        {
            onMessage(intent);
        }
        else if (intent.hasExtra("error"))
        {
            onRegistrationError(intent.getStringExtra("error"));
        }
        else if (intent.hasExtra("unregistered"))
        {
            onUnregistered(intent.getStringExtra("unregistered"));
        }
        else
        {
            onRegistered(intent.getStringExtra("registration_id"));
        }
    }
}
