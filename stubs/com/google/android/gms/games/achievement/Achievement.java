// Stand-in for the Google Play services SDK (games): one achievement and the player's progress on it.
package com.google.android.gms.games.achievement;

/**
 * A class with a public constructor here; in Play Games, Achievement is an interface.
 */
public class Achievement
{
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String m_id;
    private final String m_description;
    private final int m_type;
    private final int m_state;
    private final int m_currentSteps;
    private final int m_totalSteps;

    public Achievement (String id, String description, int type, int state, int currentSteps, int totalSteps)
    {
        m_id = id;
        m_description = description;
        m_type = type;
        m_state = state;
        m_currentSteps = currentSteps;
        m_totalSteps = totalSteps;
    }

    public String getAchievementId ()
    {
        return m_id;
    }

    public String getDescription ()
    {
        return m_description;
    }

    public int getType ()
    {
        return m_type;
    }

    public int getState ()
    {
        return m_state;
    }

    public int getCurrentSteps ()
    {
        return m_currentSteps;
    }

    public int getTotalSteps ()
    {
        return m_totalSteps;
    }
}
