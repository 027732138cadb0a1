/*
 * Records every call made to a shadowed native callback as one string, such as
 * "CyStore.onFinishAsyncOperation(true)", and prints it. Each call is added to one shared list.
 * Tests clear the list, drive the code under test, then compare calls() with the expected strings,
 * or block in await() for calls that arrive from other threads. Every read and write of the list
 * holds the list's own monitor.
 */
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in for the game's native side: the shadows of the project's native callbacks record
 * each call here as "Class.method(arg, ...)" and print it.
 */
public final class NativeRecord
{
    /**
     * Static, so it outlives a single test; each test clears it before use.
     */
    private static final List<String> s_calls = new ArrayList<String>();

    public static void add (String cls, String method, Object... args)
    {
        // deepToString turns the arguments into "[a, b]" and the regex swaps the outer brackets
        // for parentheses. With no arguments "[]" becomes "()", and a null argument prints as
        // null.
        String call = cls + "." + method + Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)");
        System.out.println("native " + call);
        synchronized (s_calls)
        {
            s_calls.add(call);
            // Wakes any thread blocked in await() so it scans the list again.
            s_calls.notifyAll();
        }
    }

    public static List<String> calls ()
    {
        synchronized (s_calls)
        {
            // Returns a copy, so the caller can iterate it while other threads keep adding.
            return new ArrayList<String>(s_calls);
        }
    }

    public static void clear ()
    {
        synchronized (s_calls)
        {
            s_calls.clear();
        }
    }

    /** Waits up to timeoutMs for a call that starts with prefix (from Smack's own threads); returns it, or null. */
    public static String await (String prefix, long timeoutMs) throws InterruptedException
    {
        // The deadline is fixed once, so repeated wakeups never stretch the total wait past
        // timeoutMs.
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (s_calls)
        {
            while (true)
            {
                // Scans the whole list, including calls recorded before await began, so an older
                // matching call returns at once.
                for (String call : s_calls)
                {
                    if (call.startsWith(prefix))
                    {
                        return call;
                    }
                }
                long left = end - System.currentTimeMillis();
                // Stopping here also keeps wait() from being passed 0, which would wait with no
                // limit.
                if (left <= 0)
                {
                    return null;
                }
                s_calls.wait(left);
            }
        }
    }
}
