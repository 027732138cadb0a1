/*
 * Reads the game's own versionName through the package manager of the activity that
 * CyUnityActivity published.
 */
package org.lorvanix.CoreLib.Utils;

import android.app.Activity;

import org.lorvanix.CoreLib.Common.CyUnityActivity;

public class CyDeviceUtils
{
    /** The versionName of the game's package, or "" when it can't be read. */
    public static String GetPackageVersionName ()
    {
        Activity activity = CyUnityActivity.s_pGameActivity;

        // Before CyUnityActivity.onCreate the activity is null; the resulting NullPointerException
        // also lands in this catch, so callers get "" instead of an exception.
        try
        {
            String name = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            return name != null ? name : "";
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
