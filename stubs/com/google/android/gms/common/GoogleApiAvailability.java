// Stand-in for the Google Play services SDK (common): Play services count as available when the
// package com.google.android.gms is installed on the device.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability
{
    private static final GoogleApiAvailability s_instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance ()
    {
        return s_instance;
    }

    public int isGooglePlayServicesAvailable (Context context)
    {
        try
        {
            // Only installation is checked here; Play services also report an old or disabled
            // package with other codes.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public String getErrorString (int errorCode)
    {
        switch (errorCode)
        {
            case ConnectionResult.SUCCESS: return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING: return "SERVICE_MISSING";
            default: return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
