// Stand-in for the Amazon GameCircle SDK: keeps each player's best score per leaderboard in memory;
// a player's rank counts the players with a better best.
package com.amazon.ags.api.leaderboards;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient
{
    private static final Map<String, Map<String, Long>> s_bestScores = new HashMap<String, Map<String, Long>>();

    private final Activity m_activity;

    public LeaderboardsClient (Activity activity)
    {
        m_activity = activity;
    }

    public void submitScore (String leaderboardId, long score)
    {
        s_bestScores.computeIfAbsent(leaderboardId, k -> new HashMap<String, Long>()).merge(PlayerClient.getSignedInPlayerId(), score, Math::max);
    }

    public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore (String leaderboardId, LeaderboardFilter filter)
    {
        // The filter is ignored here, so every best score ranks together; the SDK ranks within the
        // filter's scope.
        Map<String, Long> scores = s_bestScores.getOrDefault(leaderboardId, new HashMap<String, Long>());
        Long best = scores.get(PlayerClient.getSignedInPlayerId());
        return new AGResponseHandle<GetPlayerScoreResponse>(best != null ? new GetPlayerScoreResponse(best, 1 + (int) scores.values().stream().filter(s -> s > best).count()) : new GetPlayerScoreResponse(-1, -1));
    }

    public void showLeaderboardsOverlay ()
    {
        m_activity.startActivity(new Intent("com.amazon.ags.OVERLAY").putExtra("screen", "leaderboards"));
    }
}
