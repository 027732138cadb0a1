/*
 * Connects the game to Amazon GameCircle for sign-in, achievements and leaderboards, and reports
 * every result back through CyGameCenter's static callbacks. Authenticate initialises the client
 * with a listener. When the service becomes ready, that listener stores the client and its player,
 * achievements and leaderboards clients in static fields and requests the local player. The answer
 * to that request sets CyGameCenter.s_bIsAuthenticatedOnGameServices. Every operation first checks
 * that the client field is set and otherwise does nothing. Pause and resume events release the
 * client and initialise it again with the same listener, which refills the static fields.
 */
package org.lorvanix.GameLib.Utils;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.EnumSet;
import java.util.ListIterator;

import org.lorvanix.CoreLib.Common.CyDebug;

public class CyGameCenterAmazonGameCircle
{
    private static final String TAG = "CyGameCenterAmazonGameCircle";

    /**
     * Static, so the most recent constructor call decides which activity is used for the first
     * initialisation and for every resume.
     */
    private static Activity s_hostActivity = null;
    /**
     * Only achievements and leaderboards are requested from GameCircle, both on the first
     * initialisation and on resume.
     */
    private EnumSet<AmazonGamesFeature> myGameFeatures;

    /**
     * Forwards the local player's score and rank for one leaderboard, tagged with the category it
     * was created with.
     */
    class LeaderBoardScoreLoadListener implements AGResponseCallback<GetPlayerScoreResponse>
    {
        private String m_leaderboardLoadScoreCategory;

        public LeaderBoardScoreLoadListener(String category)
        {
            m_leaderboardLoadScoreCategory = category;
        }

        public void onComplete(GetPlayerScoreResponse result)
        {
            if (result.isError())
                return;
            else
            {
                // The cast narrows the score value to int, and -1 for either value is reported as
                // 0, so a response carrying -1 for both arrives as score 0, rank 0.
                int score = (int) result.getScoreValue();
                if (score == -1)
                    score = 0;
                int rank = result.getRank();
                if (rank == -1)
                    rank = 0;
                CyGameCenter.onLoadLeaderboardScore(m_leaderboardLoadScoreCategory, score, rank);
            }
        }
    }

    /**
     * Reports each achievement in turn and marks the final one; for three achievements the
     * last-flags are false, false, true. An empty list or an error response produces no callback
     * at all.
     */
    class AchievementLoadListener implements AGResponseCallback<GetAchievementsResponse>
    {
        public void onComplete(GetAchievementsResponse result)
        {
            if (result.isError())
                return;
            else
            {
                ListIterator<Achievement> itr = result.getAchievementsList().listIterator();
                while (itr.hasNext())
                {
                    Achievement achievement = itr.next();
                    float progress = achievement.getProgress();
                    boolean unlocked = achievement.isUnlocked();
                    boolean isLastAchievement = false;
                    if (!itr.hasNext())
                    {
                        isLastAchievement = true;
                    }
                    CyGameCenter.onLoadAchievement(achievement.getId(), progress, unlocked, achievement.getDescription(), isLastAchievement);
                }
            }

        }
    }

    private static AmazonGamesClient s_gameCenter = null;
    private static AmazonGamesCallback s_gameCenterListener = null;
    private static PlayerClient s_AmazonPlayerClient = null;
    private static AchievementsClient s_AmazonAchievementsClient = null;
    private static LeaderboardsClient s_AmazonLeaderboardsClient = null;

    /**
     * Asks the player client directly, so the answer can differ from the CyGameCenter flag used by
     * IsGameServicesAvailable; it is false when no client is held.
     */
    public boolean GetIsAuthenticatedOnGameServices()
    {
        return s_AmazonPlayerClient != null ? s_AmazonPlayerClient.isSignedIn() : false;
    }

    /**
     * Turns the local player request into a login result. On success the id and alias are passed
     * on and the flag is set; on error empty strings are passed and the flag is cleared.
     */
    class GetPlayerListener implements AGResponseCallback<RequestPlayerResponse> {
        public void onComplete(RequestPlayerResponse result) {
            if (!result.isError()) {
                Player player = result.getPlayer();
                String playerID = player.getPlayerId();
                String playerName = player.getAlias();
                CyDebug.i(TAG, "GAME CENTER Player Info:\n  PlayerID: " + playerID + "\n  PlayerName: " + playerName);
                CyGameCenter.onLoginStatus(true, playerID, playerName, 0);
                CyGameCenter.s_bIsAuthenticatedOnGameServices = true;
            } else {
                CyDebug.i(TAG, "GAME CENTER - onSignInFailed");
                CyGameCenter.onLoginStatus(false, "", "", 0);
                CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
            }
        }
    }

    /**
     * Only stores the activity and the feature set; nothing connects until Authenticate is called.
     */
    public CyGameCenterAmazonGameCircle(Activity hostActivity)
    {
        s_hostActivity = hostActivity;

        this.myGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards);
    }

    /**
     * The listener built here is kept in a static field so the resume handler can reuse it for
     * later initialisations.
     */
    private void SetupInternal()
    {
        s_gameCenterListener = new AmazonGamesCallback()
        {
            // Any not-ready status is reported as a failed login and clears the authenticated
            // flag.
            @Override
            public void onServiceNotReady(AmazonGamesStatus status)
            {
                CyDebug.i(TAG, "GAME CENTER - onSignInFailed");
                CyGameCenter.onLoginStatus(false, "", "", 0);
                CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
            }

            // The client and its three sub-clients are cached here; they stay null until this
            // runs, and every operation's s_gameCenter check depends on that.
            @Override
            public void onServiceReady(AmazonGamesClient amazonGamesClient)
            {
                s_gameCenter = amazonGamesClient;
                s_gameCenter.setPopUpLocation(PopUpLocation.TOP_CENTER);
                CyDebug.i(TAG, "GAME CENTER - onSignInSucceeded");
                s_AmazonPlayerClient = s_gameCenter.getPlayerClient();
                s_AmazonAchievementsClient = s_gameCenter.getAchievementsClient();
                s_AmazonLeaderboardsClient = s_gameCenter.getLeaderboardsClient();
                s_AmazonPlayerClient.getLocalPlayer().setCallback(new GetPlayerListener());
            }
        };
        AmazonGamesClient.initialize(s_hostActivity, s_gameCenterListener, myGameFeatures);
    }

    /**
     * Shuts the client down and clears all cached clients and the listener, but, unlike
     * Unauthenticate, leaves the CyGameCenter authenticated flag unchanged.
     */
    public void Deinitialize()
    {
        if(s_gameCenter != null)
        {
            AmazonGamesClient.shutdown();
            s_gameCenter = null;
            s_AmazonPlayerClient = null;
            s_AmazonAchievementsClient = null;
            s_AmazonLeaderboardsClient = null;
        }
        s_gameCenterListener = null;
    }

    public void Authenticate()
    {
        CyDebug.i(TAG, "GAME CENTER - Authenticate");
        SetupInternal();
    }

    /**
     * Releases the client, clears the cached clients and the listener, and clears the
     * authenticated flag, so a later resume event will not initialise again.
     */
    public void Unauthenticate()
    {
        CyDebug.i(TAG, "GAME CENTER - Unauthenticate");
        if(s_gameCenter != null)
        {
            AmazonGamesClient.release();
            s_gameCenter = null;
            s_AmazonPlayerClient = null;
            s_AmazonAchievementsClient = null;
            s_AmazonLeaderboardsClient = null;
        }
        s_gameCenterListener = null;
        CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
    }

    public void ShowLeaderboard()
    {
        if (s_gameCenter != null)
        {
            s_AmazonLeaderboardsClient.showLeaderboardsOverlay();
        }
    }

    /**
     * Requests the all-time global score for the category; the answer arrives asynchronously
     * through LeaderBoardScoreLoadListener.
     */
    public void LoadScoresForCategory(String leadCategory)
    {
        if (s_gameCenter != null)
        {
            s_AmazonLeaderboardsClient.getLocalPlayerScore(leadCategory, LeaderboardFilter.GLOBAL_ALL_TIME)
                    .setCallback(new LeaderBoardScoreLoadListener(leadCategory));
        }
    }

    public void ReportScoreForCategory(String leadCategory, Integer score)
    {
        if (s_gameCenter != null)
        {
            s_AmazonLeaderboardsClient.submitScore(leadCategory, score);
        }
    }

    public void LoadAchievements()
    {
        if (s_gameCenter != null)
        {
            s_AmazonAchievementsClient.getAchievements().setCallback(new AchievementLoadListener());
        }
    }

    public void ResetAchievements()
    {
        if (s_gameCenter != null)
        {

        }
    }

    /**
     * Sends percentComplete as the achievement's progress value.
     */
    public void ReportAchievementIdentifier(String achIdentifier, Float percentComplete, Integer pointsComplete)
    {
        if (s_gameCenter != null)
        {
            s_AmazonAchievementsClient.updateProgress(achIdentifier, percentComplete);
        }
    }

    public void ShowAchievements()
    {
        if (s_gameCenter != null)
        {
            s_AmazonAchievementsClient.showAchievementsOverlay();
        }
    }

    /**
     * Opens the GameCircle overlay only when a client is held and login has succeeded.
     */
    public void OpenGameServices()
    {
        if (s_gameCenter != null)
        {
            if (CyGameCenter.s_bIsAuthenticatedOnGameServices)
            {
                s_gameCenter.showGameCircle();
            }
        }
    }

    public boolean IsGameServicesAvailable()
    {
        return CyGameCenter.s_bIsAuthenticatedOnGameServices;
    }

    /**
     * Always returns false; only resume (8) and pause (4) are acted on, and every other event is
     * ignored.
     */
    public boolean onHandleActivityEvent(Integer event, Activity activity, Intent data, Integer requestCode, Integer resultCode)
    {
        switch(event)
        {
            case 8: // ACTIVITY_EVENT_RESUME
            {
                CyDebug.i(TAG, "onHandleActivityEvent ACTIVITY_EVENT_RESUME");
                // Initialises again with the listener saved by SetupInternal, whose onServiceReady
                // fills s_gameCenter again.
                if (CyGameCenter.s_bIsAuthenticatedOnGameServices)
                {
                    AmazonGamesClient.initialize(s_hostActivity, s_gameCenterListener, myGameFeatures);
                }
            }
            break;
            case 4: // ACTIVITY_EVENT_PAUSE
            {
                CyDebug.i(TAG, "onHandleActivityEvent ACTIVITY_EVENT_PAUSE");
                // On pause only s_gameCenter is cleared while the sub-clients stay cached, yet
                // every operation is blocked by the s_gameCenter check until resume reconnects.
                if (s_gameCenter != null)
                {
                    if (CyGameCenter.s_bIsAuthenticatedOnGameServices)
                    {
                        AmazonGamesClient.release();
                        s_gameCenter = null;
                    }
                }
            }
            break;
            default:
                break;
        }
        return false;
    }



}
