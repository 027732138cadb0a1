/*
 * Drives CyAdColonyManager inside a Robolectric game activity and checks the callbacks it reports,
 * read back through NativeRecord in the order they were made. Each test initialises the manager
 * with a list of zones and idles the main looper so the zone availability reports arrive. It then
 * shows ads and compares the recorded call names. The shared took helper drains the record, so
 * each assertion sees only the calls made since the last drain.
 */
package org.lorvanix.MarketingLib.Managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jirbo.adcolony.AdColony;

import host.NativeRecord;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CyAdColonyManagerTest
{
    /**
     * Declared before the manager, so the activity is already set up when the manager is
     * constructed; the second test pauses and resumes the game through this controller.
     */
    private final ActivityController<CyUnityActivity> game = Robolectric.buildActivity(CyUnityActivity.class).setup();
    private final CyAdColonyManager m = new CyAdColonyManager();

    static List<String> took ()
    {
        // Keeps what follows the first dot, so "CyAdColonyManager.onAdVideoLoaded(zv)" becomes
        // "onAdVideoLoaded(zv)"; the other manager tests import this helper for the same purpose.
        List<String> calls = NativeRecord.calls().stream().map(c -> c.substring(c.indexOf('.') + 1)).collect(Collectors.toList());
        NativeRecord.clear();
        return calls;
    }

    @After
    public void deinitialise ()
    {
        m.Deinitialise();
    }

    @Test
    public void showsVideosAndRewardsOfConfiguredZones ()
    {
        AdColony.declareReward("zr", "gems", 5);
        m.Initialise("app", new Object[] { "zv", "zr" });
        // Drops calls made during Initialise itself, so the assertion below sees only what the
        // looper delivers.
        NativeRecord.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first two calls are checked: one availability report per configured zone, in
        // the order the zones were passed.
        assertEquals(List.of("onAdVideoAvailable(zv, true)", "onAdVideoAvailable(zr, true)"), took().subList(0, 2));
        m.CacheVideoAd("zv");
        m.ShowVideoAd("zv");
        m.CacheRewardedVideoAd("zr");
        m.ShowRewardedVideoAd("zr");
        assertEquals(List.of("onAdVideoLoaded(zv)", "onAdVideoStarted(zv)", "onAdVideoFinished(zv)", "onAdRewardedVideoLoaded(zr)",
                "onAdVideoStarted(zr)", "onAdVideoFinished(zr)", "onVideoRewardSucceed(zr, gems, 5)"), took());
    }

    @Test
    public void unknownZoneFailsAndAdShownWhilePausedIsMissedUntilDeinitialise ()
    {
        m.Initialise("app", new Object[] { "zp" });
        shadowOf(Looper.getMainLooper()).idle();
        took();
        m.ShowVideoAd("nope");
        // In each pair of shows, only one set of callbacks appears in the expected list.
        m.ShowVideoAd("nope");
        game.pause();
        // While the game is paused, a configured zone is loaded and then reported missed instead
        // of started.
        m.ShowVideoAd("zp");
        m.ShowVideoAd("zp");
        game.resume();
        m.Deinitialise();
        // After Deinitialise, a pause no longer turns a show into a miss, and the zone plays
        // through to finished.
        game.pause();
        m.ShowVideoAd("zp");
        m.ShowVideoAd("zp");
        assertEquals(List.of("onAdVideoLoaded(nope)", "onAdVideoFailed(nope)", "onAdVideoLoaded(zp)", "onAdVideoMissed(zp)",
                "onAdVideoLoaded(zp)", "onAdVideoStarted(zp)", "onAdVideoFinished(zp)"), took());
    }
}
