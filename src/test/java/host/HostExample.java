package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.amazon.ags.api.player.PlayerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.CoreLib.Utils.CyDeviceUtils;
import org.lorvanix.GameLib.Utils.CyGameCenter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches CyUnityActivity as Android would, then does what the game does in each
 * area, printing every native callback that the game gets back (NativeRecord).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    @Test
    public void run () throws Exception
    {
        ActivityController<CyUnityActivity> game = Robolectric.buildActivity(CyUnityActivity.class, new Intent(Intent.ACTION_MAIN));
        game.create();
        System.out.println("started " + CyUnityActivity.s_pGameActivity.getLocalClassName() + " version " + CyDeviceUtils.GetPackageVersionName());

        core(game);
        gameServicesGooglePlay(game.get());

        gameServicesAmazon(game.get());

        push(game.get());

        store(game.get());

        adsAndAnalytics(game.get());

        supportAndWeibo(game.get());

        chat(game.get());

        game.pause().stop().destroy();
    }

    /** A manager's listener on every event, driven through the activity's lifecycle. */
    static void core (ActivityController<CyUnityActivity> game)
    {
        CyUnityActivity.ActivityEventsListener listener = (type, activity, data, arg1, arg2) -> {
            System.out.println("event " + type + " data=" + data + " " + arg1 + " " + arg2);
            return type == 256;
        };
        CyUnityActivity.RegisterEventsListener(listener, 1 | 2 | 4 | 8 | 16 | 128 | 256);
        game.start().resume().pause().resume();
        game.get().startActivityForResult(new Intent("example.PICK"), 7);
        Shadows.shadowOf(game.get()).receiveResult(new Intent("example.PICK"), Activity.RESULT_OK, new Intent("example.RESULT"));
        game.get().onBackPressed();
        System.out.println("back press consumed: finishing=" + game.get().isFinishing());
        CyUnityActivity.UnregisterEventsListener(listener);
    }

    static void gameServicesGooglePlay (Activity activity) throws Exception
    {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        Shadows.shadowOf(activity.getPackageManager()).installPackage(gms);
        CyGameCenter center = new CyGameCenter();
        center.Initialize();
        for (int i = 0; i < 100 && NativeRecord.await("CyGameCenter.onDeviceMarketingID", 10) == null; i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        center.Authenticate();
        Intent signIn = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-player-1").putExtra("displayName", "Ann").putExtra("idToken", "id-token-1"));
        center.ReportScoreForCategory("leaderboard.best", 1200);
        center.LoadScoresForCategory("leaderboard.best");
        center.Unauthenticate();
        center.Deinitialize();
    }

    static void gameServicesAmazon (Activity activity) throws Exception
    {
        CyConstants.MarketProvider provider = CyConstants.MARKET_PROVIDER;
        CyConstants.MARKET_PROVIDER = CyConstants.MarketProvider.MARKET_AMAZON;
        PlayerClient.declarePlayer("amzn-player-1", "Bo");
        CyGameCenter center = new CyGameCenter();
        center.Initialize();
        center.Authenticate();
        center.ReportScoreForCategory("leaderboard.best", 900);
        center.LoadScoresForCategory("leaderboard.best");
        center.Unauthenticate();
        center.Deinitialize();
        CyConstants.MARKET_PROVIDER = provider;
    }

    static void push (Activity activity) throws Exception
    {
    }

    static void store (Activity activity) throws Exception
    {
    }

    static void adsAndAnalytics (Activity activity) throws Exception
    {
    }

    static void supportAndWeibo (Activity activity) throws Exception
    {
    }

    static void chat (Activity activity) throws Exception
    {
    }
}
