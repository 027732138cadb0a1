// Stand-in for the Google Play services SDK (games).
package com.google.android.gms.games;

public class Player
{
    private final String m_displayName;

    Player (String displayName)
    {
        m_displayName = displayName;
    }

    public String getDisplayName ()
    {
        return m_displayName;
    }
}
