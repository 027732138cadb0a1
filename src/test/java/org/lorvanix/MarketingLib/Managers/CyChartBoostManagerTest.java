/*
 * Checks that CyChartBoostManager caches and shows each ad kind and reports what the viewer does
 * through NativeRecord, as a kind number and a location. Interstitials are 0, more apps 1 and
 * rewarded video 2. It also checks that the game activity's lifecycle is forwarded to Chartboost.
 * Setup clears Chartboost's lifecycle log before Initialise and drains the record afterwards, so
 * each test sees only its own calls.
 */
package org.lorvanix.MarketingLib.Managers;

import static org.junit.Assert.*;
import static org.lorvanix.MarketingLib.Managers.CyAdColonyManagerTest.took;

import com.chartboost.sdk.Chartboost;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CyChartBoostManagerTest
{
    private final ActivityController<CyUnityActivity> game = Robolectric.buildActivity(CyUnityActivity.class).setup();
    private final CyChartBoostManager m = new CyChartBoostManager();

    @Before
    public void initialise ()
    {
        Chartboost.lifecycle().clear();
        m.Initialise("app", "sig");
        took();
    }

    @After
    public void deinitialise ()
    {
        m.Deinitialise();
    }

    @Test
    public void cachesShowsAndReportsTheViewerOfEachKind ()
    {
        m.CacheInterstitial("i");
        assertTrue(m.ShowInterstitial("i"));
        Chartboost.click();
        // After the click dismissed the interstitial, this show returns false and only caches "i"
        // again, which is the fifth recorded call.
        assertFalse(m.ShowInterstitial("i"));
        // Showing an uncached location returns false and caches it, and the next show displays it.
        assertFalse(m.ShowMoreApps("m"));
        assertTrue(m.ShowMoreApps("m"));
        Chartboost.close();
        m.CacheRewardedVideo("v");
        assertTrue(m.ShowRewardedVideo("v"));
        // The reward is reported with the location and amount, before the close and dismiss
        // callbacks.
        Chartboost.complete(10);
        Chartboost.close();
        assertEquals(List.of("onDidCache(0, i)", "onDidDisplay(0, i)", "onDidClick(0, i)", "onDidDismiss(0, i)", "onDidCache(0, i)",
                "onDidCache(1, m)", "onDidDisplay(1, m)", "onDidClose(1, m)", "onDidDismiss(1, m)",
                "onDidCache(2, v)", "onDidDisplay(2, v)", "onDidCompleteRewardedVideo(v, 10)", "onDidClose(2, v)", "onDidDismiss(2, v)"), took());
    }

    @Test
    public void forwardsLifecycleAndConsumesBackOnlyWhileAnAdShows ()
    {
        m.ShowInterstitial("b");
        m.ShowInterstitial("b");
        // The first back press closes the showing ad and is consumed, so the activity keeps
        // running; the second reaches the activity and finishes it.
        game.get().onBackPressed();
        assertFalse(game.get().isFinishing());
        game.get().onBackPressed();
        assertTrue(game.get().isFinishing());
        assertEquals(List.of("onDidCache(0, b)", "onDidDisplay(0, b)", "onDidClose(0, b)", "onDidDismiss(0, b)"), took());
        game.pause().stop().start().resume();
        m.Deinitialise();
        game.pause().stop().destroy();
        // The pause, stop and destroy after Deinitialise are absent from the log, so forwarding
        // ends there.
        assertEquals(List.of("onCreate", "onStart", "onPause", "onStop", "onStart", "onResume"), Chartboost.lifecycle());
    }
}
