// Stand-in for Google Play services' Cloud Messaging (com.google.android.gms.gcm): only the members this project calls.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging
{
    /** The scope of the InstanceID tokens that GCM sends to. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private static GoogleCloudMessaging s_instance = null;

    public static synchronized GoogleCloudMessaging getInstance(Context context)
    {
        if (s_instance == null)
        {
            s_instance = new GoogleCloudMessaging();
        }
        return s_instance;
    }
}
