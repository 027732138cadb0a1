// Stand-in for the Amazon GameCircle SDK: the game's achievements, as declared (the developer
// console's part) by the example or a test, with the player's percent kept in memory.
package com.amazon.ags.api.achievements;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient
{
    private static final Map<String, Achievement> s_achievements = new LinkedHashMap<String, Achievement>();

    private final Activity m_activity;

    public static void declare (String id, String description)
    {
        s_achievements.put(id, new Achievement(id, description, 0f));
    }

    public AchievementsClient (Activity activity)
    {
        m_activity = activity;
    }

    public AGResponseHandle<GetAchievementsResponse> getAchievements ()
    {
        return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse(new ArrayList<Achievement>(s_achievements.values())));
    }

    public void updateProgress (String id, float percentComplete)
    {
        Achievement achievement = s_achievements.get(id);
        if (achievement != null)
        {
            s_achievements.put(id, new Achievement(id, achievement.getDescription(), percentComplete));
        }
    }

    public void showAchievementsOverlay ()
    {
        m_activity.startActivity(new Intent("com.amazon.ags.OVERLAY").putExtra("screen", "achievements"));
    }
}
