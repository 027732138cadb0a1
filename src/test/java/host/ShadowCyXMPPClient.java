/*
 * Robolectric replaces CyXMPPClient's static native callbacks with these bodies. They are logged
 * through NativeRecord. Many of them fire on Smack's own threads rather than the test thread, so
 * tests wait for them with NativeRecord.await(prefix, timeout) and do not read calls() at once.
 * The connection callbacks take no arguments, and the room and message callbacks record room
 * first.
 */
package host;

import org.lorvanix.NetworkLib.XMPP.CyXMPPClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CyXMPPClient.class)
public class ShadowCyXMPPClient
{
    private static final String C = "CyXMPPClient";

    /**
     * Records c.getName() instead of the Class, so the line reads
     * "CyXMPPClient.onNativeInit(name)" without the "class " prefix. An await prefix must match
     * that form.
     */
    @Implementation protected static void onNativeInit(Class<?> c) { NativeRecord.add(C, "onNativeInit", c.getName()); }
    @Implementation protected static void onPreConnect() { NativeRecord.add(C, "onPreConnect"); }
    @Implementation protected static void onDidConnect() { NativeRecord.add(C, "onDidConnect"); }
    @Implementation protected static void onDidAuthenticate() { NativeRecord.add(C, "onDidAuthenticate"); }
    @Implementation protected static void onDisconnect() { NativeRecord.add(C, "onDisconnect"); }
    @Implementation protected static void onEndQueryArchive(String room) { NativeRecord.add(C, "onEndQueryArchive", room); }
    @Implementation protected static void onJoinFailed(String room, String reason) { NativeRecord.add(C, "onJoinFailed", room, reason); }
    @Implementation protected static void onJoinedToRoom(String room) { NativeRecord.add(C, "onJoinedToRoom", room); }
    @Implementation protected static void onLeftFromRoom(String room) { NativeRecord.add(C, "onLeftFromRoom", room); }
    /**
     * Archived and live messages share one argument order. The long time prints as decimal digits,
     * so a test can tell the two kinds apart only by method name.
     */
    @Implementation protected static void onNewArchivedMessage(String room, String nick, String ubi, String text, long time) { NativeRecord.add(C, "onNewArchivedMessage", room, nick, ubi, text, time); }
    @Implementation protected static void onNewMessage(String room, String nick, String ubi, String text, long time) { NativeRecord.add(C, "onNewMessage", room, nick, ubi, text, time); }
    /**
     * Join and leave record the same four strings in the same order.
     */
    @Implementation protected static void onUserJoinedToRoom(String room, String user, String nick, String ubi) { NativeRecord.add(C, "onUserJoinedToRoom", room, user, nick, ubi); }
    @Implementation protected static void onUserLeftFromRoom(String room, String user, String nick, String ubi) { NativeRecord.add(C, "onUserLeftFromRoom", room, user, nick, ubi); }
}
