/*
 * Checks the static listener registry of CyUnityActivity. Listeners are registered with a bitmask
 * before the activity exists. Each lifecycle step then reaches only the listeners whose mask holds
 * its bit, in registration order. A back press is consumed when any listener returns true. A
 * separate check reads the manifest version.
 */
package org.lorvanix.CoreLib.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Utils.CyDeviceUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CyUnityActivityTest
{
    /**
     * Every event line seen by any listener, in arrival order.
     */
    private final List<String> m_events = new ArrayList<String>();
    private final List<CyUnityActivity.ActivityEventsListener> m_listeners = new ArrayList<CyUnityActivity.ActivityEventsListener>();

    /**
     * Registers a listener that logs "name:type" and returns handled. When data is present it also
     * logs the intent action and both arguments, as in "all:16:picked:42:0".
     */
    private CyUnityActivity.ActivityEventsListener listen (String name, int mask, boolean handled)
    {
        CyUnityActivity.ActivityEventsListener listener = (type, activity, data, arg1, arg2) -> {
            m_events.add(name + ":" + type + (data != null ? ":" + ((Intent) data).getAction() + ":" + arg1 + ":" + arg2 : ""));
            return handled;
        };
        CyUnityActivity.RegisterEventsListener(listener, mask);
        m_listeners.add(listener);
        return listener;
    }

    /**
     * The registry is static, so listeners left behind would keep receiving events in later tests.
     */
    @After
    public void unregister ()
    {
        for (CyUnityActivity.ActivityEventsListener listener : m_listeners)
        {
            CyUnityActivity.UnregisterEventsListener(listener);
        }
    }

    @Test
    public void dispatchesEachEventToTheListenersOfItsBit ()
    {
        listen("pauseResume", 4 | 8, false);
        // Bits 32 and 64 are left out of the mask, so nothing from them reaches this listener.
        listen("all", 1 | 2 | 4 | 8 | 16 | 128, false);
        ActivityController<CyUnityActivity> game = Robolectric.buildActivity(CyUnityActivity.class).setup();
        assertSame(game.get(), CyUnityActivity.s_pGameActivity);

        game.get().startActivityForResult(new Intent("pick"), 42);
        Shadows.shadowOf(game.get()).receiveResult(new Intent("pick"), Activity.RESULT_CANCELED, new Intent("picked"));
        game.pause().stop().destroy();

        // The expected list pins each bit: 1 on create, 8 on resume, 16 on the activity result
        // (request 42, RESULT_CANCELED 0), 4 on pause, 2 on stop, 128 on destroy. On shared bits
        // pauseResume comes before all, because it registered first.
        assertEquals(List.of("all:1", "pauseResume:8", "all:8", "all:16:picked:42:0", "pauseResume:4", "all:4", "all:2", "all:128"), m_events);
    }

    @Test
    public void backPressIsConsumedOnlyWhenAListenerHandlesIt ()
    {
        CyUnityActivity activity = Robolectric.buildActivity(CyUnityActivity.class).setup().get();
        CyUnityActivity.ActivityEventsListener consumer = listen("consumer", 256, true);
        // Both listeners get the event even though consumer already returned true, so dispatch
        // does not stop at the first handler.
        listen("other", 256, false);

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(List.of("consumer:256", "other:256"), m_events);

        CyUnityActivity.UnregisterEventsListener(consumer);
        // Once the only true-returning listener is gone, nobody consumes the press and the default
        // handling finishes the activity.
        activity.onBackPressed();
        assertEquals(List.of("consumer:256", "other:256", "other:256"), m_events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readsTheVersionNameOfTheManifest ()
    {
        Robolectric.buildActivity(CyUnityActivity.class).create();
        // The same version appears as the last argument of onPushNotificationInfo in the push
        // tests.
        assertEquals("1.0.0", CyDeviceUtils.GetPackageVersionName());
    }
}
