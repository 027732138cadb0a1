// Stand-in for the Amazon GameCircle SDK: the game's achievements, as declared (the developer
// console's part) by the example or a test, with each player's percent kept in memory.
package com.amazon.ags.api.achievements;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.player.PlayerClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient
{
    private static final Map<String, Achievement> s_achievements = new LinkedHashMap<String, Achievement>();
    private static final Map<String, Map<String, Float>> s_progress = new HashMap<String, Map<String, Float>>();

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
        Map<String, Float> progress = s_progress.getOrDefault(PlayerClient.getSignedInPlayerId(), new HashMap<String, Float>());
        List<Achievement> achievements = new ArrayList<Achievement>();
        for (Achievement a : s_achievements.values())
        {
            achievements.add(new Achievement(a.getId(), a.getDescription(), progress.getOrDefault(a.getId(), 0f)));
        }
        return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse(achievements));
    }

    /**
     * Returns nothing in this stub and silently drops an undeclared id, whereas the GameCircle
     * SDK's updateProgress returns a response handle.
     */
    public void updateProgress (String id, float percentComplete)
    {
        if (s_achievements.containsKey(id))
        {
            s_progress.computeIfAbsent(PlayerClient.getSignedInPlayerId(), k -> new HashMap<String, Float>()).put(id, percentComplete);
        }
    }

    public void showAchievementsOverlay ()
    {
        m_activity.startActivity(new Intent("com.amazon.ags.OVERLAY").putExtra("screen", "achievements"));
    }
}
