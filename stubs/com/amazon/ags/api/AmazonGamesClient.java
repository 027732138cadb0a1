// Stand-in for the Amazon GameCircle SDK: the service is ready when the device has a signed-in
// player (PlayerClient.declarePlayer); its overlays are the activity "com.amazon.ags.OVERLAY"
// with the extra "screen".
package com.amazon.ags.api;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;

public class AmazonGamesClient
{
    private static AmazonGamesClient s_client = null;

    private final Activity m_activity;

    private AmazonGamesClient (Activity activity)
    {
        m_activity = activity;
    }

    /** The live client goes on until release or shutdown drops it. */
    public static void initialize (Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
    {
        if (!new PlayerClient().isSignedIn())
        {
            callback.onServiceNotReady(AmazonGamesStatus.SERVICE_NOT_OPTED_IN);
            return;
        }
        if (s_client == null)
        {
            s_client = new AmazonGamesClient(activity);
        }
        callback.onServiceReady(s_client);
    }

    public static void release ()
    {
        s_client = null;
    }

    public static void shutdown ()
    {
        s_client = null;
    }

    /** The stand-in shows no popups. */
    public void setPopUpLocation (PopUpLocation location)
    {
    }

    public PlayerClient getPlayerClient ()
    {
        return new PlayerClient();
    }

    public AchievementsClient getAchievementsClient ()
    {
        return new AchievementsClient(m_activity);
    }

    public LeaderboardsClient getLeaderboardsClient ()
    {
        return new LeaderboardsClient(m_activity);
    }

    public void showGameCircle ()
    {
        m_activity.startActivity(new Intent("com.amazon.ags.OVERLAY").putExtra("screen", "gamecircle"));
    }
}
