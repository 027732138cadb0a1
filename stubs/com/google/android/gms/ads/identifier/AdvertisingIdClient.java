// Stand-in for the Google Play services SDK (advertising id): an id for this device, kept in the
// app's preferences, with the device's ad tracking setting (declareLimitAdTracking, default not
// limited); none without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.util.UUID;

public class AdvertisingIdClient
{
    private static boolean s_bLimitAdTracking = false;

    /** Host side: the device's "limit ad tracking" setting. */
    public static void declareLimitAdTracking (boolean bLimited)
    {
        s_bLimitAdTracking = bLimited;
    }

    public static final class Info
    {
        private final String m_id;

        private Info (String id)
        {
            m_id = id;
        }

        public String getId ()
        {
            return m_id;
        }

        public boolean isLimitAdTrackingEnabled ()
        {
            return s_bLimitAdTracking;
        }
    }

    /**
     * Never throws GooglePlayServicesRepairableException here and runs on any thread; Play
     * services throw IllegalStateException on the main thread and IOException when the service
     * can't be reached.
     */
    public static Info getAdvertisingIdInfo (Context context) throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
    {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS)
        {
            throw new GooglePlayServicesNotAvailableException(status);
        }

        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new Info(id);
    }
}
