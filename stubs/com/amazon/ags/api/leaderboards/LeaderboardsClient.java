// Stand-in for the Amazon GameCircle SDK: keeps the device player's best score per leaderboard in
// memory; as the only player on it, its rank is 1.
package com.amazon.ags.api.leaderboards;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient
{
    private static final Map<String, Long> s_bestScores = new HashMap<String, Long>();

    private final Activity m_activity;

    public LeaderboardsClient (Activity activity)
    {
        m_activity = activity;
    }

    public void submitScore (String leaderboardId, long score)
    {
        s_bestScores.merge(leaderboardId, score, Math::max);
    }

    public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore (String leaderboardId, LeaderboardFilter filter)
    {
        Long best = s_bestScores.get(leaderboardId);
        return new AGResponseHandle<GetPlayerScoreResponse>(best != null ? new GetPlayerScoreResponse(best, 1) : new GetPlayerScoreResponse(-1, -1));
    }

    public void showLeaderboardsOverlay ()
    {
        m_activity.startActivity(new Intent("com.amazon.ags.OVERLAY").putExtra("screen", "leaderboards"));
    }
}
