/*
 * Runs CyGameCenter against the GameCircle client by switching the static market provider to
 * Amazon before the activity and center are set up. Players, achievements and scores are declared
 * on the GameCircle test clients. Each native callback is checked in order, including sign-in
 * again on resume, release on pause, and keeping scores and achievements apart per player.
 */
package org.lorvanix.GameLib.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.player.PlayerClient;

import host.NativeRecord;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CyGameCenterAmazonGameCircleTest
{
    /**
     * Successful login line for the first declared player, with source 0.
     */
    private static final String LOGIN = "CyGameCenter.onLoginStatus(true, amzn-1, Bo, 0)";
    private final CyGameCenter m_center = new CyGameCenter();
    private ActivityController<CyUnityActivity> m_game;

    @Before
    public void start ()
    {
        // MARKET_PROVIDER is static and read during setup, so it must be set before the activity
        // is built and Initialize runs. stop() restores Google Play for other test classes.
        CyConstants.MARKET_PROVIDER = CyConstants.MarketProvider.MARKET_AMAZON;
        m_game = Robolectric.buildActivity(CyUnityActivity.class).setup();
        PlayerClient.declarePlayer("amzn-1", "Bo");
        m_center.Initialize();
        // Clears whatever setup recorded so each test sees only its own calls.
        NativeRecord.clear();
    }

    @After
    public void stop ()
    {
        // Signs out before Deinitialize so no sign-in carries into the next test.
        m_center.Unauthenticate();
        m_center.Deinitialize();
        CyConstants.MARKET_PROVIDER = CyConstants.MarketProvider.MARKET_GOOGLE_PLAY;
    }

    private static void assertCalls (String... calls)
    {
        // Compares and then clears, so each check covers only the calls made since the previous
        // one.
        assertEquals(List.of(calls), NativeRecord.calls());
        NativeRecord.clear();
    }

    @Test
    public void signsInWithTheDevicesPlayer ()
    {
        m_center.Authenticate();
        assertCalls(LOGIN);
        assertTrue(m_center.GetIsAuthenticatedOnGameServices());
        assertTrue(m_center.IsGameServicesAvailable());
    }

    @Test
    public void reportsNoPlayerSignedIn ()
    {
        // With no player declared, login reports false with empty id and name, and the services
        // count as unavailable.
        PlayerClient.declarePlayer(null, null);
        m_center.Authenticate();
        assertCalls("CyGameCenter.onLoginStatus(false, , , 0)");
        assertFalse(m_center.GetIsAuthenticatedOnGameServices());
        assertFalse(m_center.IsGameServicesAvailable());
    }

    @Test
    public void loadsTheBestReportedScore ()
    {
        m_center.Authenticate();
        m_center.LoadScoresForCategory("amz.high");
        // Reporting 300 and then 200 still loads 300 at rank 1, so a lower score does not replace
        // the best one. The first load, before any report, gives 0 and rank 0.
        m_center.ReportScoreForCategory("amz.high", 300);
        m_center.ReportScoreForCategory("amz.high", 200);
        m_center.LoadScoresForCategory("amz.high");
        assertCalls(LOGIN, "CyGameCenter.onLoadLeaderboardScore(amz.high, 0, 0)", "CyGameCenter.onLoadLeaderboardScore(amz.high, 300, 1)");
    }

    @Test
    public void loadsTheReportedAchievements ()
    {
        AchievementsClient.declare("a.one", "One");
        AchievementsClient.declare("a.two", "Two");
        m_center.Authenticate();
        m_center.ReportAchievementIdentifier("a.one", 100, 0);
        m_center.ReportAchievementIdentifier("a.two", 40, 0);
        m_center.LoadAchievements();
        // 100 percent is reported as given and 40 is not. The projectId argument carries the
        // declared title, and only the last entry has last=true.
        assertCalls(LOGIN, "CyGameCenter.onLoadAchievement(a.one, 100.0, true, One, false)", "CyGameCenter.onLoadAchievement(a.two, 40.0, false, Two, true)");
    }

    @Test
    public void keepsScoresAndAchievementsPerPlayer ()
    {
        AchievementsClient.declare("a.one", "One");
        AchievementsClient.declare("a.two", "Two");
        m_center.Authenticate();
        m_center.ReportScoreForCategory("amz.duel", 500);
        m_center.ReportAchievementIdentifier("a.one", 100, 0);
        PlayerClient.declarePlayer("amzn-2", "Cy");
        // Pause then resume signs in the newly declared player, which is the second login line.
        m_game.pause().resume();
        m_center.LoadScoresForCategory("amz.duel");
        m_center.ReportScoreForCategory("amz.duel", 400);
        m_center.LoadScoresForCategory("amz.duel");
        m_center.LoadAchievements();
        // The new player starts at 0 with no achievements given. Reporting 400 gives rank 2
        // because the first player's 500 is still ahead on the board.
        assertCalls(LOGIN, "CyGameCenter.onLoginStatus(true, amzn-2, Cy, 0)", "CyGameCenter.onLoadLeaderboardScore(amz.duel, 0, 0)", "CyGameCenter.onLoadLeaderboardScore(amz.duel, 400, 2)",
                    "CyGameCenter.onLoadAchievement(a.one, 0.0, false, One, false)", "CyGameCenter.onLoadAchievement(a.two, 0.0, false, Two, true)");
    }

    @Test
    public void callsWithoutTheAmazonInstanceDoNothing ()
    {
        m_center.Deinitialize();
        m_center.Authenticate();
        // 8 is the resume bit seen in CyUnityActivityTest. Without the Amazon instance the center
        // does not handle it and records nothing.
        assertFalse(m_center.onHandleActivityEvent(8, m_game.get(), null, 0, 0));
        assertCalls();
    }

    @Test
    public void startsTheOverlays ()
    {
        m_center.Authenticate();
        m_center.ShowLeaderboard();
        m_center.ShowAchievements();
        m_center.OpenGameServices();
        // getNextStartedActivity hands back the most recent start first, so the screens are
        // checked in reverse order of the three calls.
        for (String screen : List.of("gamecircle", "achievements", "leaderboards"))
        {
            assertEquals(screen, shadowOf(m_game.get()).getNextStartedActivity().getStringExtra("screen"));
        }
    }

    @Test
    public void releasesOnPauseAndStartsAgainOnResumeUntilSignedOut ()
    {
        m_center.Authenticate();
        m_game.pause();
        // While paused the client is released, so this load records nothing; after resume it signs
        // in again and the next load answers 0, 0.
        m_center.LoadScoresForCategory("amz.none");
        m_game.resume();
        m_center.LoadScoresForCategory("amz.none");
        assertCalls(LOGIN, LOGIN, "CyGameCenter.onLoadLeaderboardScore(amz.none, 0, 0)");

        m_center.Unauthenticate();
        // After signing out, resume no longer signs in and loads record nothing.
        m_game.pause().resume();
        m_center.LoadScoresForCategory("amz.none");
        assertFalse(m_center.GetIsAuthenticatedOnGameServices());

        m_center.Authenticate();
        m_center.Deinitialize();
        // After Deinitialize, resume no longer signs in, so only the Authenticate before it is
        // recorded.
        m_game.pause().resume();
        assertCalls(LOGIN);
        // Initializes again so the @After teardown runs on an initialised center, as in every
        // other test.
        m_center.Initialize();
    }
}
