// Stand-in for Google Play services' Instance ID (com.google.android.gms.iid): only the members this project calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/** One instance per app, its id made once; a token names that id, the sender and the scope. */
public class InstanceID
{
    private static InstanceID s_instance = null;

    private final String m_id;

    private InstanceID(Context context)
    {
        // A new random id in every process; Play services keep an app's instance id across
        // restarts until it is deleted.
        m_id = context.getPackageName() + ":" + UUID.randomUUID();
    }

    public static synchronized InstanceID getInstance(Context context)
    {
        if (s_instance == null)
        {
            s_instance = new InstanceID(context);
        }
        return s_instance;
    }

    /** Throws IOException when the sender (authorizedEntity) is missing. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        if (authorizedEntity == null || authorizedEntity.isEmpty())
        {
            throw new IOException("MISSING_SENDER");
        }
        return m_id + ":" + authorizedEntity + ":" + scope;
    }
}
