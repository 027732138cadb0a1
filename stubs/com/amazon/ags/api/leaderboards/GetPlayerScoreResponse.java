// Stand-in for the Amazon GameCircle SDK: the local player's score and rank, -1 and -1 before any.
package com.amazon.ags.api.leaderboards;

public class GetPlayerScoreResponse
{
    private final long m_score;
    private final int m_rank;

    GetPlayerScoreResponse (long score, int rank)
    {
        m_score = score;
        m_rank = rank;
    }

    public boolean isError ()
    {
        // Always false here; the SDK reports failed requests as errors.
        return false;
    }

    public long getScoreValue ()
    {
        return m_score;
    }

    public int getRank ()
    {
        return m_rank;
    }
}
