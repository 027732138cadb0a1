/*
 * Checks CyFlurryManager's session id reports, its event logging with JSON parameters, and its
 * interstitial caching and showing. Each test starts from a set-up game activity and an
 * initialised manager with the record drained. Teardown ends any session before Deinitialise.
 */
package org.lorvanix.MarketingLib.Managers;

import static org.junit.Assert.*;
import static org.lorvanix.MarketingLib.Managers.CyAdColonyManagerTest.took;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdInterstitial;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CyFlurryManagerTest
{
    private final CyFlurryManager m = new CyFlurryManager();

    @Before
    public void initialise ()
    {
        Robolectric.buildActivity(CyUnityActivity.class).setup();
        m.Initialise("key", "1.0", "u1");
        took();
    }

    @After
    public void deinitialise ()
    {
        m.EndSession();
        m.Deinitialise();
    }

    @Test
    public void reportsTheSessionIdAgainWhileActiveAndANewOneAfterEnd ()
    {
        m.StartSession();
        m.StartSession();
        m.EndSession();
        m.StartSession();
        List<String> c = took();
        // A second StartSession while a session is active repeats the first id; one after
        // EndSession reports a new one.
        assertEquals(List.of(c.get(0), c.get(0), c.get(2)), c);
        // The id starts with the key and the user id joined by dashes, here "key-u1-".
        assertTrue(c.get(0).startsWith("onSessionOpened(key-u1-") && !c.get(0).equals(c.get(2)));
    }

    @Test
    public void logsEventsWithTheirJsonParamsAsText ()
    {
        FlurryAgent.events().clear();
        // LogEvent returns 1 even for an empty parameter string or for text that does not parse as
        // JSON, and such events are logged as the bare name ("bad").
        assertEquals(1, m.LogEvent("start", "", false));
        assertEquals(1, m.LogEvent("level", "{\"n\":3,\"hero\":\"ann\"}", true));
        assertEquals(1, m.LogEvent("bad", "{oops", false));
        m.EndTimedEvent("level", "{\"won\":true}");
        // Parameters are logged as map text, here hero before n although the JSON lists n first;
        // EndTimedEvent is logged with an "end " prefix.
        assertEquals(List.of("start", "level{hero=ann, n=3}", "bad", "end level{won=true}"), FlurryAgent.events());
    }

    @Test
    public void showsACachedInterstitialOnceAndCachesANewSpace ()
    {
        m.CacheAd("s");
        assertTrue(m.ShowAd("s"));
        FlurryAdInterstitial.close();
        // "s" shows only once: after it closes, another show returns false.
        assertFalse(m.ShowAd("s"));
        // An uncached space returns false and starts loading, so the next show displays it.
        assertFalse(m.ShowAd("n"));
        assertTrue(m.ShowAd("n"));
        FlurryAdInterstitial.click();
        // Caching "n" while it is shown records a new load before the close, so the next show
        // displays it at once.
        m.CacheAd("n");
        FlurryAdInterstitial.close();
        assertTrue(m.ShowAd("n"));
        // A failure code is reported as onAdFailed with the space only.
        FlurryAdInterstitial.fail(3);
        assertEquals(List.of("onAdLoaded(s)", "onAdDisplay(s)", "onAdClose(s)", "onAdLoaded(n)", "onAdDisplay(n)", "onAdClicked(n)",
                "onAdLoaded(n)", "onAdClose(n)", "onAdDisplay(n)", "onAdFailed(n)"), took());
    }
}
