/*
 * Hosts the game and fans its lifecycle callbacks out to registered listeners. Managers register
 * with a bit mask, and each callback passes one event bit to DispatchEvent, which calls the
 * listeners whose mask holds that bit, in registration order. The listener map is static and
 * guarded by its own lock, so it can be changed from any thread and it outlives the activity.
 * onCreate publishes the instance in s_pGameActivity, which other classes read, so they need
 * onCreate to have run first.
 */
package org.lorvanix.CoreLib.Common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's activity. The engine's player runs inside it; the managers register here to get its
 * lifecycle events, each for the bits of its mask: 1 start, 2 stop, 4 pause, 8 resume,
 * 16 activity result, 128 destroy, 256 back pressed.
 */
public class CyUnityActivity extends Activity
{
    public interface ActivityEventsListener
    {
        boolean onHandleActivityEvent (int iEventType, Activity lpActivity, Object lpData, int iArg1, int iArg2);
    }

    /**
     * Null until onCreate runs.
     */
    public static Activity s_pGameActivity = null;

    /**
     * LinkedHashMap keeps registration order, which is the dispatch order; registering a listener
     * again replaces its mask (4, then 12, leaves 12) and keeps its first position.
     */
    private static final Map<ActivityEventsListener, Integer> s_kListeners = new LinkedHashMap<ActivityEventsListener, Integer>();

    public static void RegisterEventsListener (ActivityEventsListener listener, int iEventMask)
    {
        synchronized (s_kListeners)
        {
            s_kListeners.put(listener, iEventMask);
        }
    }

    public static void UnregisterEventsListener (ActivityEventsListener listener)
    {
        synchronized (s_kListeners)
        {
            s_kListeners.remove(listener);
        }
    }

    /** Hands the event to each listener whose mask has its bit; true when one of them handled it. */
    private boolean DispatchEvent (int iEventType, Object lpData, int iArg1, int iArg2)
    {
        // Matching listeners are copied out under the lock and called after it is released, so a
        // listener may register or unregister from its own callback without a
        // ConcurrentModificationException.
        ArrayList<ActivityEventsListener> listeners = new ArrayList<ActivityEventsListener>();

        synchronized (s_kListeners)
        {
            for (Map.Entry<ActivityEventsListener, Integer> entry : s_kListeners.entrySet())
            {
                // Any shared bit matches, so a mask of 12 gets both event 4 and event 8.
                if ((entry.getValue() & iEventType) != 0)
                {
                    listeners.add(entry.getKey());
                }
            }
        }

        boolean bHandled = false;

        for (ActivityEventsListener listener : listeners)
        {
            // The non-short-circuit |= still calls every later listener after one returns true;
            // the result is true if any listener returned true.
            bHandled |= listener.onHandleActivityEvent(iEventType, this, lpData, iArg1, iArg2);
        }

        return bHandled;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        s_pGameActivity = this;
    }

    @Override
    protected void onStart ()
    {
        super.onStart();
        // Start, resume and activity result are dispatched after super, while stop, pause and
        // destroy are dispatched before it, so listeners run while the activity is still started.
        DispatchEvent(1, null, 0, 0);
    }

    @Override
    protected void onStop ()
    {
        DispatchEvent(2, null, 0, 0);
        super.onStop();
    }

    @Override
    protected void onPause ()
    {
        DispatchEvent(4, null, 0, 0);
        super.onPause();
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
        DispatchEvent(8, null, 0, 0);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result Intent arrives as lpData, the request code as iArg1 and the result code as
        // iArg2; request 7 with RESULT_OK arrives as (16, data, 7, -1).
        DispatchEvent(16, data, requestCode, resultCode);
    }

    @Override
    protected void onDestroy ()
    {
        DispatchEvent(128, null, 0, 0);
        super.onDestroy();
    }

    @Override
    public void onBackPressed ()
    {
        // The default handling, which finishes the activity, runs only when no listener returned
        // true for 256.
        if (!DispatchEvent(256, null, 0, 0))
        {
            super.onBackPressed();
        }
    }
}
