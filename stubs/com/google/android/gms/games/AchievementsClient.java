// Stand-in for the Google Play services SDK (games): the game's achievements, as declared (the Play
// Console's part) by the example or a test, with each player's progress kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class AchievementsClient
{
    private static final Map<String, Achievement> s_achievements = new LinkedHashMap<String, Achievement>();
    private static final Map<String, Map<String, Achievement>> s_progress = new HashMap<String, Map<String, Achievement>>();

    private final Map<String, Achievement> m_progress;

    /** Declares an achievement (type Achievement.TYPE_*), revealed and without progress. */
    public static void declare (String id, String description, int type, int totalSteps)
    {
        s_achievements.put(id, new Achievement(id, description, type, Achievement.STATE_REVEALED, 0, totalSteps));
    }

    AchievementsClient (String playerId)
    {
        m_progress = s_progress.computeIfAbsent(playerId, k -> new HashMap<String, Achievement>());
    }

    /** The player's state of a declared achievement; null for an undeclared one. */
    private Achievement get (String id)
    {
        return s_achievements.containsKey(id) ? m_progress.getOrDefault(id, s_achievements.get(id)) : null;
    }

    public Task<AnnotatedData<AchievementBuffer>> load (boolean forceReload)
    {
        return new Task<AnnotatedData<AchievementBuffer>>(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(s_achievements.keySet().stream().map(this::get).collect(Collectors.toCollection(ArrayList::new)))), null);
    }

    public void unlock (String id)
    {
        Achievement a = get(id);
        if (a != null)
        {
            m_progress.put(id, new Achievement(id, a.getDescription(), a.getType(), Achievement.STATE_UNLOCKED, a.getCurrentSteps(), a.getTotalSteps()));
        }
    }

    /** Adds steps to an incremental achievement, up to its total, where it unlocks. */
    public void increment (String id, int numSteps)
    {
        // Any type is stepped here, standard too; Play Games increments only incremental
        // achievements.
        Achievement a = get(id);
        if (a != null)
        {
            int steps = Math.min(a.getCurrentSteps() + numSteps, a.getTotalSteps());
            m_progress.put(id, new Achievement(id, a.getDescription(), a.getType(), steps == a.getTotalSteps() ? Achievement.STATE_UNLOCKED : a.getState(), steps, a.getTotalSteps()));
        }
    }

    public Task<Intent> getAchievementsIntent ()
    {
        return new Task<Intent>(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"), null);
    }
}
