/*
 * Robolectric replaces the static native callbacks of CyFlurryManager with these bodies. Every
 * session and ad event is logged to NativeRecord as "CyFlurryManager.method(arg)" for tests to
 * check.
 */
package host;

import org.lorvanix.MarketingLib.Managers.CyFlurryManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CyFlurryManager.class)
public class ShadowCyFlurryManager
{
    private static final String C = "CyFlurryManager";
    /**
     * Records the Class object itself, so it prints with the "class " prefix.
     */
    @Implementation protected static void onNativeInit(Class<?> c) { NativeRecord.add(C, "onNativeInit", c); }
    @Implementation protected static void onSessionOpened(String s) { NativeRecord.add(C, "onSessionOpened", s); }
    @Implementation protected static void onAdLoaded(String a) { NativeRecord.add(C, "onAdLoaded", a); }
    @Implementation protected static void onAdFailed(String a) { NativeRecord.add(C, "onAdFailed", a); }
    @Implementation protected static void onAdDisplay(String a) { NativeRecord.add(C, "onAdDisplay", a); }
    @Implementation protected static void onAdClicked(String a) { NativeRecord.add(C, "onAdClicked", a); }
    @Implementation protected static void onAdClose(String a) { NativeRecord.add(C, "onAdClose", a); }
    @Implementation protected static void onAdVideoFinished(String a) { NativeRecord.add(C, "onAdVideoFinished", a); }
}
