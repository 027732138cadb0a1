// Stand-in for the Google Play services SDK (games): the game of the manifest's Play Games app id.
package com.google.android.gms.games;

import java.io.Serializable;

public class Game implements Serializable
{
    private final String m_applicationId;

    Game (String applicationId)
    {
        m_applicationId = applicationId;
    }

    public String getApplicationId ()
    {
        return m_applicationId;
    }
}
