// Stand-in for the Google Play services SDK (games): the current game is the one whose app id the
// manifest's meta-data com.google.android.gms.games.APP_ID names; without it there is none.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GamesMetadataClient
{
    private final Activity m_activity;

    GamesMetadataClient (Activity activity)
    {
        m_activity = activity;
    }

    public Task<Game> getCurrentGame ()
    {
        try
        {
            Bundle metaData = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString("com.google.android.gms.games.APP_ID") != null)
            {
                return new Task<Game>(new Game(metaData.getString("com.google.android.gms.games.APP_ID")), null);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return new Task<Game>(null, new ApiException("no Play Games app id in the manifest"));
    }
}
