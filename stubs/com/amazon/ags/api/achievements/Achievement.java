// Stand-in for the Amazon GameCircle SDK: an achievement and the player's percent on it.
package com.amazon.ags.api.achievements;

public class Achievement
{
    private final String m_id;
    private final String m_description;
    private final float m_progress;

    Achievement (String id, String description, float progress)
    {
        m_id = id;
        m_description = description;
        m_progress = progress;
    }

    public String getId ()
    {
        return m_id;
    }

    public String getDescription ()
    {
        return m_description;
    }

    public float getProgress ()
    {
        return m_progress;
    }

    public boolean isUnlocked ()
    {
        return m_progress >= 100f;
    }
}
