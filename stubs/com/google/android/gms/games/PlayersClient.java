// Stand-in for the Google Play services SDK (games): the current player is the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient
{
    private final String m_displayName;

    PlayersClient (String displayName)
    {
        m_displayName = displayName;
    }

    public Task<Player> getCurrentPlayer ()
    {
        return new Task<Player>(new Player(m_displayName), null);
    }
}
