package host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.CoreLib.Utils.CyDeviceUtils;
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
    }

    static void supportAndWeibo (Activity activity) throws Exception
    {
    }

    /** Needs the chat server running (bash .ci/chat-server start): the game and the other player (ChatPeer) in one room. */
    static void chat (Activity activity) throws Exception
    {
        CyXMPPClient game = new CyXMPPClient();
        game.Initialise();
        game.Connect(ChatPeer.HOST, ChatPeer.PORT, "game", 30, ChatPeer.USER, ChatPeer.PASS);
        NativeRecord.await("CyXMPPClient.onPreConnect", 10000);
        game.Login("Alice");
        game.JoinRoom("lobby" + ChatPeer.MUC);
        NativeRecord.await("CyXMPPClient.onJoinedToRoom", 10000);
        ChatPeer.join("lobby", "Bob").sendMessage("hi Alice");
        NativeRecord.await("CyXMPPClient.onNewMessage(lobby", 10000);
        game.SendMessage("lobby" + ChatPeer.MUC, ChatPeer.DOMAIN, "hi Bob");
        NativeRecord.await("ChatPeer.got(lobby" + ChatPeer.MUC + "/Alice, hi Bob", 10000);
        game.Disconnect();
        NativeRecord.await("CyXMPPClient.onDisconnect", 10000);
    }
}
