// Stand-in for the Google Play services SDK (games): the clients of the signed-in player.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games
{
    public static AchievementsClient getAchievementsClient (Activity activity, GoogleSignInAccount account)
    {
        return new AchievementsClient(account.getId());
    }

    public static LeaderboardsClient getLeaderboardsClient (Activity activity, GoogleSignInAccount account)
    {
        return new LeaderboardsClient(account.getId());
    }

    public static PlayersClient getPlayersClient (Activity activity, GoogleSignInAccount account)
    {
        // Here the player name is the account's; the SDK loads the current player from Play Games.
        return new PlayersClient(account.getDisplayName());
    }

    public static GamesMetadataClient getGamesMetadataClient (Activity activity, GoogleSignInAccount account)
    {
        return new GamesMetadataClient(activity);
    }

    public static GamesClient getGamesClient (Activity activity, GoogleSignInAccount account)
    {
        return new GamesClient();
    }
}
