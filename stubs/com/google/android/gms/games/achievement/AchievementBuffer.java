// Stand-in for the Google Play services SDK (games): loaded achievements, readable until release().
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer
{
    private final List<Achievement> m_achievements;

    public AchievementBuffer (List<Achievement> achievements)
    {
        m_achievements = achievements;
    }

    public int getCount ()
    {
        return m_achievements.size();
    }

    public Achievement get (int position)
    {
        return m_achievements.get(position);
    }

    public void release ()
    {
        m_achievements.clear();
    }
}
