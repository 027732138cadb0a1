/*
 * Forwards each tag and message unchanged to the android.util.Log call of the same level; nothing
 * is filtered, not even by CyConstants._DEBUG.
 */
package org.lorvanix.CoreLib.Common;

import android.util.Log;

/**
 * The game's logger: every message goes to android.util.Log under the caller's tag.
 */
public class CyDebug
{
    public static void i (String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void d (String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void w (String tag, String msg)
    {
        Log.w(tag, msg);
    }

    public static void e (String tag, String msg)
    {
        Log.e(tag, msg);
    }

    /**
     * Passes the throwable on, so Log prints its stack trace after the message.
     */
    public static void e (String tag, String msg, Throwable tr)
    {
        Log.e(tag, msg, tr);
    }
}
