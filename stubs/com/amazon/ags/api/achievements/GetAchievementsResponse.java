// Stand-in for the Amazon GameCircle SDK.
package com.amazon.ags.api.achievements;

import java.util.List;

public class GetAchievementsResponse
{
    private final List<Achievement> m_achievements;

    GetAchievementsResponse (List<Achievement> achievements)
    {
        m_achievements = achievements;
    }

    public boolean isError ()
    {
        // Always false here; the SDK reports failed requests as errors.
        return false;
    }

    public List<Achievement> getAchievementsList ()
    {
        return m_achievements;
    }
}
