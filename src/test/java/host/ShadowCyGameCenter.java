/*
 * Robolectric replaces the static native callbacks of CyGameCenter with these bodies. The game
 * center tests compare these recorded lines, e.g. "CyGameCenter.onLoginStatus(true, p1, Ann, 0)",
 * against the exact order they expect.
 */
package host;

import org.lorvanix.GameLib.Utils.CyGameCenter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CyGameCenter.class)
public class ShadowCyGameCenter
{
    @Implementation protected static void onNativeInit (Class<?> c) { NativeRecord.add("CyGameCenter", "onNativeInit", c); }
    @Implementation protected static void onUnauthenticated () { NativeRecord.add("CyGameCenter", "onUnauthenticated"); }
    /**
     * Empty id and name leave nothing between the commas, as in "onLoginStatus(false, , , 1)". The
     * last int is the source value the tests check per outcome.
     */
    @Implementation protected static void onLoginStatus (boolean in, String id, String name, int source) { NativeRecord.add("CyGameCenter", "onLoginStatus", in, id, name, source); }
    /**
     * The float prints with a decimal point, so 100 is recorded as "100.0". The last flag marks
     * the final entry of a load.
     */
    @Implementation protected static void onLoadAchievement (String id, float percent, boolean given, String projectId, boolean last) { NativeRecord.add("CyGameCenter", "onLoadAchievement", id, percent, given, projectId, last); }
    @Implementation protected static void onLoadLeaderboardScore (String category, int score, int rank) { NativeRecord.add("CyGameCenter", "onLoadLeaderboardScore", category, score, rank); }
    @Implementation protected static void onIDTokenReceived (String token) { NativeRecord.add("CyGameCenter", "onIDTokenReceived", token); }
    @Implementation protected static void onDeviceMarketingIDReceived (String id) { NativeRecord.add("CyGameCenter", "onDeviceMarketingIDReceived", id); }
}
