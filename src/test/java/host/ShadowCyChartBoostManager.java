/*
 * Robolectric replaces the static native callbacks of CyChartBoostManager with these bodies. Each
 * callback is recorded through NativeRecord, with its arguments in declared order, for tests to
 * compare.
 */
package host;

import org.lorvanix.MarketingLib.Managers.CyChartBoostManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CyChartBoostManager.class)
public class ShadowCyChartBoostManager
{
    private static final String C = "CyChartBoostManager";
    /**
     * This one takes the string first and the int second, the reverse of the other callbacks here,
     * so its recorded text reads "(location, reward)".
     */
    @Implementation protected static void onDidCompleteRewardedVideo(String l, int r) { NativeRecord.add(C, "onDidCompleteRewardedVideo", l, r); }
    /**
     * The int comes first in the recorded text, e.g. "CyChartBoostManager.onDidCache(1, home)".
     */
    @Implementation protected static void onDidCache(int t, String l) { NativeRecord.add(C, "onDidCache", t, l); }
    @Implementation protected static void onDidDismiss(int t, String l) { NativeRecord.add(C, "onDidDismiss", t, l); }
    @Implementation protected static void onDidClose(int t, String l) { NativeRecord.add(C, "onDidClose", t, l); }
    @Implementation protected static void onDidClick(int t, String l) { NativeRecord.add(C, "onDidClick", t, l); }
    @Implementation protected static void onDidFail(int t, String l) { NativeRecord.add(C, "onDidFail", t, l); }
    @Implementation protected static void onDidDisplay(int t, String l) { NativeRecord.add(C, "onDidDisplay", t, l); }
    @Implementation protected static void onNativeInit(Class<?> c) { NativeRecord.add(C, "onNativeInit", c); }
}
