/*
 * Runs the whole game under Robolectric in one test: it creates CyUnityActivity, then drives each
 * area in turn and prints what comes back. create() must come first because the managers read
 * CyUnityActivity.s_pGameActivity, which onCreate sets. Areas that need another market switch the
 * static CyConstants.MARKET_PROVIDER and set it back afterwards, since all later areas share it.
 * Callbacks are posted to loopers or arrive on other threads, so the steps idle the main looper or
 * wait in NativeRecord.await before reading results. The chat step needs a running chat server.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amazon.ags.api.player.PlayerClient;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.CoreLib.Utils.CyDeviceUtils;
import org.lorvanix.GameLib.Utils.CyGameCenter;
import org.lorvanix.MarketingLib.CSTS.CSTSWebViewActivity;
import org.lorvanix.MarketingLib.Managers.CyCSTSManager;
import org.lorvanix.SocialLib.Managers.CyWeiboManager;
import org.lorvanix.StoreLib.Store.CyStore;
import org.lorvanix.NetworkLib.XMPP.CyXMPPClient;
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
        // onCreate sets s_pGameActivity here, before any manager is used.
        game.create();
        System.out.println("started " + CyUnityActivity.s_pGameActivity.getLocalClassName() + " version " + CyDeviceUtils.GetPackageVersionName());

        // The lifecycle listener stays registered through every later area, so their lifecycle
        // events are printed too.
        CyUnityActivity.ActivityEventsListener listener = core(game);
        gameServicesGooglePlay(game.get());
        gameServicesAmazon(game.get());
        push(game.get());
        store(game.get());
        adsAndAnalytics(game.get());
        supportAndWeibo(game.get());
        chat(game.get());
        // Dispatches 4, 2 and 128 to the listener; the pause also reaches the CyStore that store()
        // registered with mask 12.
        game.pause().stop().destroy();
        // The listener map is static and outlives the activity, so this listener has to be removed
        // by hand.
        CyUnityActivity.UnregisterEventsListener(listener);
    }

    /** A manager's listener on every event, driven through the activity's lifecycle (it stays until the end). */
    static CyUnityActivity.ActivityEventsListener core (ActivityController<CyUnityActivity> game)
    {
        CyUnityActivity.ActivityEventsListener listener = (type, activity, data, arg1, arg2) -> {
            System.out.println("event " + type + " data=" + data + " " + arg1 + " " + arg2);
            // Only the back press (256) is reported as handled; every other event returns false.
            return type == 256;
        };
        // The mask is 415, covering every event that CyUnityActivity dispatches.
        CyUnityActivity.RegisterEventsListener(listener, 1 | 2 | 4 | 8 | 16 | 128 | 256);
        // Prints events 1, 8, 4 and 8, in that order.
        game.start().resume().pause().resume();
        game.get().startActivityForResult(new Intent("example.PICK"), 7);
        // Delivers the result to onActivityResult, which prints event 16 with the result Intent,
        // request code 7 and RESULT_OK, which is -1.
        Shadows.shadowOf(game.get()).receiveResult(new Intent("example.PICK"), Activity.RESULT_OK, new Intent("example.RESULT"));
        game.get().onBackPressed();
        // The listener returned true for 256, so super.onBackPressed was skipped and this prints
        // false.
        System.out.println("back press consumed: finishing=" + game.get().isFinishing());
        return listener;
    }

    static void gameServicesGooglePlay (Activity activity) throws Exception
    {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        Shadows.shadowOf(activity.getPackageManager()).installPackage(gms);
        CyGameCenter center = new CyGameCenter();
        center.Initialize();
        // Idles the main looper between checks, for at most 100 rounds, until the record appears.
        for (int i = 0; i < 100 && NativeRecord.await("CyGameCenter.onDeviceMarketingID", 10) == null; i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        center.Authenticate();
        Intent signIn = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the sign-in activity that Authenticate started, with RESULT_OK and the player's
        // extras.
        Shadows.shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-player-1").putExtra("displayName", "Ann").putExtra("idToken", "id-token-1"));
        center.ReportScoreForCategory("leaderboard.best", 1200);
        center.LoadScoresForCategory("leaderboard.best");
        center.Unauthenticate();
        center.Deinitialize();
    }

    static void gameServicesAmazon (Activity activity) throws Exception
    {
        // The provider is saved and restored so that the following areas start on the same market.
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
        org.lorvanix.GameLib.Notifications.CyPNGoogleIntentService.InitDeviceRegistrationToServer(activity);
        // StorePushNotificationInfo ends in this native callback, after the registration id has
        // been saved.
        NativeRecord.await("CyNotificationsManager.onPushNotificationInfo", 5000);
        android.os.Bundle data = new android.os.Bundle();
        data.putString("id", "m1");
        data.putString("message", "Your shield is ready");
        data.putString("timeStamp", "1700000000");
        // Must stay in step with the other pairs, because CyPNAmazonMD5ChecksumCalculator's result
        // changes with any key or value of the message.
        data.putString("adm_message_md5", "ElgyL6tpPESGGsZatdPMNQ==");
        com.amazon.device.messaging.ADM.send(activity, data);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The service Intent started after send is run through CyPNAmazonIntentService's create
        // and startCommand by hand, with start id 1.
        Intent started = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(org.lorvanix.GameLib.Notifications.CyPNAmazonIntentService.class, started).create().startCommand(0, 1);
        // Idles every looper and then the main one again, so the Runnable that
        // SchedulePushNotification posts on the main looper gets to run.
        org.robolectric.shadows.ShadowLooper.getAllLoopers().forEach(l -> Shadows.shadowOf(l).idle());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (android.app.Notification n : Shadows.shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getAllNotifications())
        {
            // Each notification's title is the app's label and its text is the message; the tap
            // Intent carries id, action and extras, as SchedulePushNotification set them.
            System.out.println("notification " + n.extras.get("android.title") + ": " + n.extras.get("android.text") + ", tap " + Shadows.shadowOf(n.contentIntent).getSavedIntent().getExtras());
        }
    }

    static void store (Activity activity) throws Exception
    {
        CyConstants.MARKET_PROVIDER = CyConstants.MarketProvider.MARKET_AMAZON;
        PurchasingService.declareProduct("gems_100", ProductType.CONSUMABLE, "$0.99", "100 Gems", "A pouch of gems");
        PurchasingService.declareUser("player-1", "US");
        CyStore store = new CyStore();
        // With MARKET_AMAZON set just above, Initialise builds the observer and registers for
        // pause and resume.
        store.Initialise();
        store.AddItemToGetDetails("gems_100");
        // A SKU with no declared product, to show the price read for a SKU without details.
        store.AddItemToGetDetails("unknown");
        store.ProcessAsyncInitialisation();
        // Lets the details answer arrive before the prices are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("store prices: gems_100 " + store.GetItemPrice("gems_100") + ", unknown " + store.GetItemPrice("unknown"));
        // requestPurchase raises CyStore.s_numTransactions before buying, and idling then delivers
        // the purchase answer.
        store.requestPurchase("gems_100");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Sets the default market back rather than a saved value; the CyStore stays registered for
        // pause and resume.
        CyConstants.MARKET_PROVIDER = CyConstants.MarketProvider.MARKET_GOOGLE_PLAY;
    }

    static void adsAndAnalytics (Activity activity) throws Exception
    {
        com.jirbo.adcolony.AdColony.declareReward("zone-gems", "gems", 5);
        var adColony = new org.lorvanix.MarketingLib.Managers.CyAdColonyManager();
        adColony.Initialise("adcolony-app", new Object[] { "zone-gems" });
        // Runs anything posted to the main looper during Initialise before ads are cached.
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
        CyCSTSManager csts = new CyCSTSManager();
        csts.Initialise();
        csts.OpenView("uid-1", "dev", "en", "GB", false, "player 7", "");
        // OpenView starts CSTSWebViewActivity; its Intent is built into the activity, and setup
        // runs onCreate, which loads the support address.
        Activity page = Robolectric.buildActivity(CSTSWebViewActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        // The WebView is the content view's only child, since onCreate passes it to
        // setContentView.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // getLastLoadedUrl shows the meta-data base address with the extras added as query
        // parameters.
        System.out.println("support page " + Shadows.shadowOf(view).getLastLoadedUrl() + "\n" + csts.GetFormattedDeviceInfo());
        CyWeiboManager weibo = new CyWeiboManager();
        weibo.Initialise("app-key", "http://localhost/weibo", "all");
        weibo.LogIn();
        // Takes the sign-in screen that LogIn started and answers it like a successful sign-in;
        // every token value is passed as a string.
        Intent signIn = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("sign-in screen " + signIn.getExtras());
        Shadows.shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("uid", "42")
            .putExtra("access_token", "t0k").putExtra("refresh_token", "r3f").putExtra("expires_in", "86400"));
        weibo.LogOut("t0k");
    }

    /** Needs the chat server running (bash .ci/chat-server start): the game and the other player (ChatPeer) in one room. */
    static void chat (Activity activity) throws Exception
    {
        CyXMPPClient game = new CyXMPPClient();
        game.Initialise();
        game.Connect(ChatPeer.HOST, ChatPeer.PORT, "game", 30, ChatPeer.USER, ChatPeer.PASS);
        // Connect answers through native callbacks, so Login waits for onPreConnect.
        NativeRecord.await("CyXMPPClient.onPreConnect", 10000);
        game.Login("Alice");
        // JoinRoom takes the full room address: the room name followed by ChatPeer.MUC.
        game.JoinRoom("lobby" + ChatPeer.MUC);
        NativeRecord.await("CyXMPPClient.onJoinedToRoom", 10000);
        // The other user joins the same room under its own nickname and sends one message.
        ChatPeer.join("lobby", "Bob").sendMessage("hi Alice");
        // Waits for the game's onNewMessage record for the lobby room.
        NativeRecord.await("CyXMPPClient.onNewMessage(lobby", 10000);
        game.SendMessage("lobby" + ChatPeer.MUC, ChatPeer.DOMAIN, "hi Bob");
        // ChatPeer's listener records the sender as the room address with the game's nickname as
        // resource, followed by the body.
        NativeRecord.await("ChatPeer.got(lobby" + ChatPeer.MUC + "/Alice, hi Bob", 10000);
        game.Disconnect();
        // Waits for the disconnect callback before the test shuts the activity down.
        NativeRecord.await("CyXMPPClient.onDisconnect", 10000);
    }
}
