/*
 * Runs CyGameCenter on the Google Play path. The Play services package is installed in the shadow
 * package manager and AsyncTask work runs inline. Sign-in is answered by feeding a result to the
 * sign-in screen the center starts. Results arrive on the main looper, so every check idles it
 * first. The tests cover sign-in outcomes and their source codes, silent sign-in on resume,
 * scores, achievements by type, the Play Games screens, and the advertising id.
 */
package org.lorvanix.GameLib.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;

import host.NativeRecord;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CyGameCenterGooglePlayTest
{
    private static final String GMS = "com.google.android.gms", GAMES = "com.google.android.play.games";
    private final CyGameCenter m_center = new CyGameCenter();
    private ActivityController<CyUnityActivity> m_game;
    private ShadowActivity m_screens;
    private ShadowPackageManager m_packages;

    @Before
    public void start ()
    {
        // Runs AsyncTask background work on the calling thread, so only main-looper posts remain
        // to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        m_game = Robolectric.buildActivity(CyUnityActivity.class).setup();
        m_screens = shadowOf(m_game.get());
        m_packages = shadowOf(m_game.get().getPackageManager());
        PackageInfo gms = new PackageInfo();
        gms.packageName = GMS;
        // With this package present Play services count as installed; one test deletes it to take
        // the missing branch.
        m_packages.installPackage(gms);
        m_center.Initialize();
        // Lets setup's posted work finish before the recorded calls are cleared.
        idle();
        NativeRecord.clear();
    }

    @After
    public void stop ()
    {
        m_center.Unauthenticate();
        m_center.Deinitialize();
    }

    /** Authenticate; the sign-in screen answers with result, and with account id's extras unless null. */
    private ShadowActivity.IntentForResult signIn (int result, String id)
    {
        m_center.Authenticate();
        ShadowActivity.IntentForResult started = m_screens.getNextStartedActivityForResult();
        // A null id sends no data intent, which is how cancel and failure results arrive.
        // Otherwise the intent carries id, displayName and an idToken derived from the id.
        m_screens.receiveResult(started.intent, result, id == null ? null : new Intent().putExtra("id", id).putExtra("displayName", "Ann").putExtra("idToken", "token-" + id));
        return started;
    }

    private static void idle ()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertCalls (String... calls)
    {
        // Native callbacks are posted to the main looper, so it must run before the list is read.
        idle();
        assertEquals(List.of(calls), NativeRecord.calls());
        NativeRecord.clear();
    }

    @Test
    public void signsInThroughTheSignInScreen ()
    {
        ShadowActivity.IntentForResult started = signIn(Activity.RESULT_OK, "p1");
        // The test pins the sign-in request code and the serverClientId extra the screen receives.
        assertEquals(16384, started.requestCode);
        assertEquals("000000000000-server.apps.example", started.intent.getStringExtra("serverClientId"));
        // The token callback comes before the login status.
        assertCalls("CyGameCenter.onIDTokenReceived(token-p1)", "CyGameCenter.onLoginStatus(true, p1, Ann, 0)");
        assertTrue(m_center.GetIsAuthenticatedOnGameServices());
        assertTrue(m_center.IsGameServicesAvailable());
    }

    @Test
    public void reportsAFailedOrCancelledSignInAndMissingPlayServices ()
    {
        signIn(Activity.RESULT_CANCELED, null);
        // A cancelled sign-in reports source 1.
        assertCalls("CyGameCenter.onLoginStatus(false, , , 1)");
        assertFalse(m_center.GetIsAuthenticatedOnGameServices());
        signIn(10002 /* sign-in failed */, null);
        // The 10002 failure result reports source 2.
        assertCalls("CyGameCenter.onLoginStatus(false, , , 2)");

        m_packages.deletePackage(GMS);
        m_center.Authenticate();
        m_center.GetDeviceMarketingID();
        // With Play services gone, Authenticate reports source 2 without starting a screen, and
        // the marketing id answers NotAvailable.
        assertCalls("CyGameCenter.onLoginStatus(false, , , 2)", "CyGameCenter.onDeviceMarketingIDReceived(NotAvailable)");
        assertNull(m_screens.getNextStartedActivityForResult());
        assertFalse(m_center.IsGameServicesAvailable());
    }

    @Test
    public void signsInSilentlyOnResumeUntilSignedOut ()
    {
        signIn(Activity.RESULT_OK, "p2");
        m_center.Deinitialize();
        m_center.Initialize();
        // Pause is idled and cleared separately so only resume's silent sign-in is checked next.
        m_game.pause();
        idle();
        NativeRecord.clear();
        m_game.resume();
        assertCalls("CyGameCenter.onIDTokenReceived(token-p2)", "CyGameCenter.onLoginStatus(true, p2, Ann, 0)");
        m_game.pause().resume();
        // A second resume while already signed in reports only the token, with no new login
        // status.
        assertCalls("CyGameCenter.onIDTokenReceived(token-p2)");

        m_center.Unauthenticate();
        assertFalse(m_center.GetIsAuthenticatedOnGameServices());
        m_center.LoadScoresForCategory("lb.high");
        m_game.pause().resume();
        // After signing out, loads record nothing and resume does not sign in silently.
        assertCalls();
    }

    @Test
    public void loadsTheBestReportedScoreWithItsRank ()
    {
        signIn(Activity.RESULT_OK, "p3");
        assertCalls("CyGameCenter.onIDTokenReceived(token-p3)", "CyGameCenter.onLoginStatus(true, p3, Ann, 0)");
        m_center.LoadScoresForCategory("lb.high");
        m_center.ReportScoreForCategory("lb.high", 120);
        m_center.ReportScoreForCategory("lb.high", 90);
        m_center.LoadScoresForCategory("lb.high");
        // The first load before any report gives 0 at rank 0. 120 then 90 keeps 120 at rank 1.
        assertCalls("CyGameCenter.onLoadLeaderboardScore(lb.high, 0, 0)", "CyGameCenter.onLoadLeaderboardScore(lb.high, 120, 1)");
    }

    @Test
    public void reportsTheLoadedAchievementsByTheirType ()
    {
        AchievementsClient.declare("a.win", "Win", Achievement.TYPE_STANDARD, 0);
        AchievementsClient.declare("a.walk", "Walk", Achievement.TYPE_INCREMENTAL, 4);
        signIn(Activity.RESULT_OK, "p4");
        NativeRecord.clear();
        m_center.LoadAchievements();
        // Declared after the first load.
        AchievementsClient.declare("a.late", "Late", Achievement.TYPE_STANDARD, 0);
        m_center.ReportAchievementIdentifier("a.win", 100, 0);
        // For the incremental a.walk, declared with 4 steps, the third argument reports 3 steps,
        // which loads as 3/4 = 75.0 percent and not given.
        m_center.ReportAchievementIdentifier("a.walk", 0, 3);
        m_center.ReportAchievementIdentifier("a.late", 100, 0);
        m_center.LoadAchievements();
        // The first load has a.walk last; the second has a.late last, still at 0.0 and not given
        // despite its report of 100.
        assertCalls("CyGameCenter.onLoadAchievement(a.win, 0.0, false, Win, false)", "CyGameCenter.onLoadAchievement(a.walk, 0.0, false, Walk, true)",
                    "CyGameCenter.onLoadAchievement(a.win, 100.0, true, Win, false)", "CyGameCenter.onLoadAchievement(a.walk, 75.0, false, Walk, false)",
                    "CyGameCenter.onLoadAchievement(a.late, 0.0, false, Late, true)");
    }

    @Test
    public void keepsAchievementsPerPlayer ()
    {
        AchievementsClient.declare("a.win", "Win", Achievement.TYPE_STANDARD, 0);
        signIn(Activity.RESULT_OK, "p6");
        m_center.LoadAchievements();
        m_center.ReportAchievementIdentifier("a.win", 100, 0);
        m_center.Unauthenticate();
        signIn(Activity.RESULT_OK, "p7");
        NativeRecord.clear();
        m_center.LoadAchievements();
        // Idled by hand because this test reads calls() directly and not through assertCalls.
        idle();
        // Other tests may have declared more achievements; a.win's entry is p7's own
        assertTrue(NativeRecord.calls().toString(), NativeRecord.calls().stream().anyMatch(c -> c.startsWith("CyGameCenter.onLoadAchievement(a.win, 0.0, false, Win, ")));
    }

    @Test
    public void opensThePlayGamesScreens ()
    {
        signIn(Activity.RESULT_OK, "p5");
        NativeRecord.clear();
        m_center.ShowLeaderboard();
        // The test pins the request codes the leaderboard and achievements screens are started
        // with.
        assertEquals(60126, m_screens.getNextStartedActivityForResult().requestCode);
        m_center.ShowAchievements();
        ShadowActivity.IntentForResult achievements = m_screens.getNextStartedActivityForResult();
        assertEquals(44270, achievements.requestCode);
        // A reconnect-required result from the achievements screen reports onUnauthenticated.
        m_screens.receiveResult(achievements.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertCalls("CyGameCenter.onUnauthenticated()");

        ComponentName detail = new ComponentName(GAMES, "com.google.android.gms.games.ui.destination.games.GameDetailActivity");
        ComponentName app = new ComponentName(GAMES, GAMES + ".Main");
        m_packages.addActivityIfNotPresent(detail);
        m_packages.addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        m_packages.addIntentFilterForActivity(app, launcher);
        IntentFilter screen = new IntentFilter(Intent.ACTION_VIEW);
        screen.addCategory(Intent.CATEGORY_DEFAULT);
        // The Play Games app is given a detail activity that accepts VIEW/DEFAULT and a launcher
        // activity, so both OpenGameServices branches can resolve.
        m_packages.addIntentFilterForActivity(detail, screen);
        m_center.OpenGameServices();
        Intent opened = m_screens.getNextStartedActivity();
        assertEquals(detail, opened.getComponent());
        // With the APP_ID meta-data present, the detail screen opens with a Game extra carrying
        // that application id.
        assertEquals("runeguard-games-app-id", ((Game) opened.getSerializableExtra("com.google.android.gms.games.GAME")).getApplicationId());

        m_packages.getInternalMutablePackageInfo(m_game.get().getPackageName()).applicationInfo.metaData.remove("com.google.android.gms.games.APP_ID");
        m_center.OpenGameServices();
        // Without APP_ID, OpenGameServices falls back to the games app's launcher activity.
        assertEquals(app, m_screens.getNextStartedActivity().getComponent());
    }

    @Test
    public void givesTheSameAdvertisingIdOnEachRequest ()
    {
        m_center.GetDeviceMarketingID();
        m_center.GetDeviceMarketingID();
        idle();
        String first = NativeRecord.calls().get(0);
        // The id must be 36 characters of hex digits and dashes, and both requests must return the
        // same value.
        assertTrue(first.matches("CyGameCenter.onDeviceMarketingIDReceived\\([0-9a-f-]{36}\\)"));
        assertCalls(first, first);

        AdvertisingIdClient.declareLimitAdTracking(true);
        m_center.GetDeviceMarketingID();
        // The limit is cleared at once so it cannot leak into later tests. With the inline
        // executor the request has already been answered, so the check below still sees
        // NotAvailable.
        AdvertisingIdClient.declareLimitAdTracking(false);
        assertCalls("CyGameCenter.onDeviceMarketingIDReceived(NotAvailable)", "CyGameCenter.onDeviceMarketingIDReceived(NotAvailable)");
    }
}
