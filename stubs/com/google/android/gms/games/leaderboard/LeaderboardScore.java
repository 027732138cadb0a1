// Stand-in for the Google Play services SDK (games): a player's score on a leaderboard.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore
{
    private final long m_rawScore;
    private final long m_rank;

    public LeaderboardScore (long rawScore, long rank)
    {
        m_rawScore = rawScore;
        m_rank = rank;
    }

    public long getRawScore ()
    {
        return m_rawScore;
    }

    public long getRank ()
    {
        return m_rank;
    }
}
