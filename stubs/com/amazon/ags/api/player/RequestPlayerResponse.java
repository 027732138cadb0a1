// Stand-in for the Amazon GameCircle SDK: the local player, or an error when none is signed in.
package com.amazon.ags.api.player;

public class RequestPlayerResponse
{
    private final Player m_player;

    RequestPlayerResponse (Player player)
    {
        m_player = player;
    }

    public boolean isError ()
    {
        return m_player == null;
    }

    public Player getPlayer ()
    {
        return m_player;
    }
}
