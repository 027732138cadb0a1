package host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.CoreLib.Utils.CyDeviceUtils;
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
    }

    static void gameServicesAmazon (Activity activity) throws Exception
    {
    }

    static void push (Activity activity) throws Exception
    {
    }

    static void store (Activity activity) throws Exception
    {
    }

    static void adsAndAnalytics (Activity activity) throws Exception
    {
        com.jirbo.adcolony.AdColony.declareReward("zone-gems", "gems", 5);
        var adColony = new org.lorvanix.MarketingLib.Managers.CyAdColonyManager();
        adColony.Initialise("adcolony-app", new Object[] { "zone-gems" });
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        adColony.CacheRewardedVideoAd("zone-gems");
        adColony.ShowRewardedVideoAd("zone-gems");
        adColony.Deinitialise();
        var chartboost = new org.lorvanix.MarketingLib.Managers.CyChartBoostManager();
        chartboost.Initialise("chartboost-app", "chartboost-signature");
        chartboost.CacheInterstitial("level-end");
        System.out.println("interstitial shown: " + chartboost.ShowInterstitial("level-end"));
        com.chartboost.sdk.Chartboost.close();
        chartboost.Deinitialise();
        var flurry = new org.lorvanix.MarketingLib.Managers.CyFlurryManager();
        flurry.Initialise("flurry-key", "1.0.0", "player-1");
        flurry.StartSession();
        System.out.println("event logged: " + flurry.LogEvent("level_end", "{\"level\":3}", false));
        flurry.CacheAd("menu");
        System.out.println("interstitial shown: " + flurry.ShowAd("menu"));
        com.flurry.android.ads.FlurryAdInterstitial.close();
        flurry.EndSession();
    }

    static void supportAndWeibo (Activity activity) throws Exception
    {
    }

    static void chat (Activity activity) throws Exception
    {
    }
}
