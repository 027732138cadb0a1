/*
 * Robolectric replaces CyWeiboManager's native login callbacks with these bodies. Each one is
 * recorded through NativeRecord.
 */
package host;

import org.lorvanix.SocialLib.Managers.CyWeiboManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CyWeiboManager.class)
public class ShadowCyWeiboManager
{
    /**
     * The long expires value prints as plain decimal digits, with no suffix.
     */
    @Implementation protected static void onLoginCompleted(String uid, String token, String refresh, long expires) { NativeRecord.add("CyWeiboManager", "onLoginCompleted", uid, token, refresh, expires); }
    @Implementation protected static void onLoginFailed(String message) { NativeRecord.add("CyWeiboManager", "onLoginFailed", message); }
    @Implementation protected static void onLoginCancelled() { NativeRecord.add("CyWeiboManager", "onLoginCancelled"); }
    @Implementation protected static void onNativeInit(Class<?> c) { NativeRecord.add("CyWeiboManager", "onNativeInit", c); }
}
