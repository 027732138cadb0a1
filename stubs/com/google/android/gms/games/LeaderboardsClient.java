// Stand-in for the Google Play services SDK (games): keeps each player's best score per leaderboard
// in memory; a player's rank counts the players with a better best.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient
{
    private static final Map<String, Map<String, Long>> s_bestScores = new HashMap<String, Map<String, Long>>();

    private final String m_playerId;

    LeaderboardsClient (String playerId)
    {
        m_playerId = playerId;
    }

    public void submitScore (String leaderboardId, long score)
    {
        // Higher always counts as better here; a Play Games leaderboard may be set to rank lower
        // scores first.
        s_bestScores.computeIfAbsent(leaderboardId, k -> new HashMap<String, Long>()).merge(m_playerId, score, Math::max);
    }

    /** Only the all-time public scores are kept; the data holds null before the player's first score. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore (String leaderboardId, int timeSpan, int collection)
    {
        Map<String, Long> scores = s_bestScores.getOrDefault(leaderboardId, new HashMap<String, Long>());
        Long best = scores.get(m_playerId);
        LeaderboardScore score = null;
        if (best != null)
        {
            score = new LeaderboardScore(best, 1 + scores.values().stream().filter(s -> s > best).count());
        }
        return new Task<AnnotatedData<LeaderboardScore>>(new AnnotatedData<LeaderboardScore>(score), null);
    }

    public Task<Intent> getAllLeaderboardsIntent ()
    {
        return new Task<Intent>(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"), null);
    }
}
