/*
 * Robolectric replaces CyNotificationsManager's native callbacks with these bodies. The push tests
 * expect "onPushNotificationInfo(token, version)" here once a registration succeeds.
 */
package host;

import org.lorvanix.GameLib.Notifications.CyNotificationsManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CyNotificationsManager.class)
public class ShadowCyNotificationsManager
{
    @Implementation
    protected static void onNativeInit(Class<?> c)
    {
        NativeRecord.add("CyNotificationsManager", "onNativeInit", c);
    }

    @Implementation
    protected static void onPushNotificationInfo(String id, String version)
    {
        NativeRecord.add("CyNotificationsManager", "onPushNotificationInfo", id, version);
    }
}
