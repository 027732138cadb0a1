/*
 * Robolectric swaps the static native callbacks of CyAdColonyManager for these bodies. Each call
 * the Java side makes into native code is then recorded through NativeRecord, under the prefix
 * "CyAdColonyManager" with its arguments in declared order, and no native library is needed.
 */
package host;

import org.lorvanix.MarketingLib.Managers.CyAdColonyManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CyAdColonyManager.class)
public class ShadowCyAdColonyManager
{
    /**
     * Shared class prefix of every recorded call from this shadow.
     */
    private static final String C = "CyAdColonyManager";
    @Implementation protected static void onAdVideoStarted(String z) { NativeRecord.add(C, "onAdVideoStarted", z); }
    @Implementation protected static void onAdVideoFinished(String z) { NativeRecord.add(C, "onAdVideoFinished", z); }
    @Implementation protected static void onAdVideoLoaded(String z) { NativeRecord.add(C, "onAdVideoLoaded", z); }
    @Implementation protected static void onAdVideoFailed(String z) { NativeRecord.add(C, "onAdVideoFailed", z); }
    @Implementation protected static void onAdVideoMissed(String z) { NativeRecord.add(C, "onAdVideoMissed", z); }
    /**
     * The boolean prints as true or false after the string, e.g.
     * "CyAdColonyManager.onAdVideoAvailable(v1, true)".
     */
    @Implementation protected static void onAdVideoAvailable(String z, boolean b) { NativeRecord.add(C, "onAdVideoAvailable", z, b); }
    @Implementation protected static void onAdRewardedVideoLoaded(String z) { NativeRecord.add(C, "onAdRewardedVideoLoaded", z); }
    /**
     * The int amount prints in decimal as the last argument.
     */
    @Implementation protected static void onVideoRewardSucceed(String z, String n, int a) { NativeRecord.add(C, "onVideoRewardSucceed", z, n, a); }
    @Implementation protected static void onVideoRewardFailed(String z, String n) { NativeRecord.add(C, "onVideoRewardFailed", z, n); }
    /**
     * The Class argument prints through its toString, "class " followed by the name, which differs
     * from the CyXMPPClient shadow.
     */
    @Implementation protected static void onNativeInit(Class<?> c) { NativeRecord.add(C, "onNativeInit", c); }
}
