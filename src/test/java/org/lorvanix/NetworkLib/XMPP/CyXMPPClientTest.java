/*
 * Runs CyXMPPClient against a live chat server, with ChatPeer acting as a second user, and waits
 * on NativeRecord for the callbacks the client reports. login connects, waits for both connection
 * callbacks, logs in as Alice and waits for authentication; join then enters the test's room and
 * brings Bob in through ChatPeer. Teardown disconnects and waits for the disconnect callback, so
 * the next test does not start against a live connection.
 */
package org.lorvanix.NetworkLib.XMPP;

import static host.ChatPeer.DOMAIN;
import static host.ChatPeer.HOST;
import static host.ChatPeer.MUC;
import static host.ChatPeer.PASS;
import static host.ChatPeer.PEER;
import static host.ChatPeer.PORT;
import static host.ChatPeer.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static java.util.stream.Collectors.toList;

import host.ChatPeer;
import host.NativeRecord;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Against the Prosody that .ci/chat-server starts. */
@RunWith(RobolectricTestRunner.class)
public class CyXMPPClientTest
{
    private final CyXMPPClient m_client = new CyXMPPClient();
    /**
     * A fresh name on every run keeps rooms and their archives apart between tests; MUC is
     * appended wherever the client needs the full room address, while callbacks name the room by
     * this bare name.
     */
    private final String m_room = "r" + System.nanoTime();

    private static void await (String call) throws InterruptedException
    {
        // Fails with the awaited call as the message when NativeRecord.await returns null within
        // the 10000 limit.
        assertNotNull(call, NativeRecord.await(call, 10000));
    }

    private static List<String> calls (String method)
    {
        // The method name is matched as a prefix of the call, so for example "onJoin" would take
        // both onJoinedToRoom and onJoinFailed.
        return NativeRecord.calls().stream().filter(c -> c.startsWith("CyXMPPClient." + method)).collect(toList());
    }

    private static boolean called (String method)
    {
        return NativeRecord.calls().stream().anyMatch(c -> c.startsWith("CyXMPPClient." + method));
    }

    @Before
    public void start ()
    {
        // Cleared before the activity and the client start, so calls left by an earlier test
        // cannot satisfy this test's waits.
        NativeRecord.clear();
        Robolectric.buildActivity(CyUnityActivity.class).setup();
        m_client.Initialise();
    }

    @After
    public void stop () throws InterruptedException
    {
        m_client.Disconnect();
        // Waits on the leading part of the callback, whatever its arguments; it asserts nothing,
        // so a test that never connected still tears down.
        NativeRecord.await("CyXMPPClient.onDisconnect", 10000);
    }

    private void login () throws InterruptedException
    {
        m_client.Connect(HOST, PORT, "game", 30, USER, PASS);
        await("CyXMPPClient.onDidConnect()");
        await("CyXMPPClient.onPreConnect()");
        // Login is only issued once both connection callbacks are in the record.
        m_client.Login("Alice");
        await("CyXMPPClient.onDidAuthenticate()");
    }

    private MultiUserChat join () throws Exception
    {
        login();
        m_client.JoinRoom(m_room + MUC);
        await("CyXMPPClient.onJoinedToRoom(" + m_room + ")");
        // Bob joins after Alice is already in the room, so Alice's client sees him arrive.
        return ChatPeer.join(m_room, "Bob");
    }

    @Test
    public void connectsLogsInDisconnectsAndReconnects () throws Exception
    {
        login();
        m_client.Disconnect();
        await("CyXMPPClient.onDisconnect()");
        // Cleared so the onDidConnect from the first login cannot satisfy the wait after
        // Reconnect.
        NativeRecord.clear();
        m_client.Reconnect();
        await("CyXMPPClient.onDidConnect()");
    }

    @Test
    public void aWrongPortEndsInDisconnect () throws Exception
    {
        // The connection to port 1 fails, and the client reports onDisconnect without ever
        // reporting onDidConnect.
        m_client.Connect(HOST, 1, "game", 30, USER, PASS);
        await("CyXMPPClient.onDisconnect()");
        assertFalse(called("onDidConnect"));
    }

    @Test
    public void aServerWithoutTlsAndAnUnknownHostEndInDisconnect () throws Exception
    {
        m_client.Connect(HOST, PORT, "game", 30, "alice@notls", PASS);
        await("CyXMPPClient.onDisconnect()");
        // Cleared so the first disconnect does not satisfy the second wait.
        NativeRecord.clear();
        m_client.Connect("nohost.invalid", PORT, "game", 30, USER, PASS);
        await("CyXMPPClient.onDisconnect()");
        assertFalse(called("onDidConnect"));
    }

    @Test
    public void aRoomThatHidesRealAddressesAndABodilessMessage () throws Exception
    {
        MultiUserChat peer = ChatPeer.join(m_room, "Bob");
        Form form = peer.getConfigurationForm().createAnswerForm();
        // Bob creates the room first and lets only moderators see real addresses, so the join
        // callback Alice receives has an empty address field.
        form.setAnswer("muc#roomconfig_whois", List.of("moderators"));
        peer.sendConfigurationForm(form);
        login();
        m_client.JoinRoom(m_room + MUC);
        await("CyXMPPClient.onUserJoinedToRoom(" + m_room + ", , Bob, UNKNOWN)");
        peer.sendMessage("hi");
        await("CyXMPPClient.onNewMessage(" + m_room + ", Bob, Bob, hi, 0)");
        peer.changeSubject("news");
        // A subject change arrives as a message without a body and is reported with an empty body
        // field.
        await("CyXMPPClient.onNewMessage(" + m_room + ", Bob, Bob, , 0)");
    }

    @Test
    public void roomMembersAndMessagesBothWays () throws Exception
    {
        MultiUserChat peer = join();
        // With real addresses visible, the address field carries PEER where the previous test had
        // it empty.
        await("CyXMPPClient.onUserJoinedToRoom(" + m_room + ", " + PEER + ", Bob, UNKNOWN)");
        peer.sendMessage("hi Alice");
        await("CyXMPPClient.onNewMessage(" + m_room + ", " + PEER + ", " + PEER + ", hi Alice, 0)");
        m_client.SendMessage(m_room + MUC, DOMAIN, "hi Bob");
        // ChatPeer records what Bob receives, sent from the room under Alice's nick.
        await("ChatPeer.got(" + m_room + MUC + "/Alice, hi Bob)");
        peer.leave();
        await("CyXMPPClient.onUserLeftFromRoom(" + m_room + ", " + PEER + ", Bob, UNKNOWN)");
        m_client.LeaveRoom(m_room + MUC, DOMAIN);
        await("CyXMPPClient.onLeftFromRoom(" + m_room + ")");
    }

    @Test
    public void messagesReachTheGameInTheOrderSent () throws Exception
    {
        MultiUserChat peer = join();
        List<String> sent = List.of("m1", "m2", "m3", "m4", "m5", "m6");
        for (String text : sent)
        {
            peer.sendMessage(text);
        }
        await("CyXMPPClient.onNewMessage(" + m_room + ", " + PEER + ", " + PEER + ", m6, 0)");
        // Only the last message is awaited, but all six callbacks must be in the record by then,
        // in the order they were sent.
        assertEquals(sent.stream().map(t -> "CyXMPPClient.onNewMessage(" + m_room + ", " + PEER + ", " + PEER + ", " + t + ", 0)").collect(toList()), calls("onNewMessage"));
    }

    @Test
    public void aNickChangeIsNoLeave () throws Exception
    {
        join();
        // Cleared because the rename is reported as a new onJoinedToRoom, which the earlier join
        // would otherwise satisfy.
        NativeRecord.clear();
        m_client.ChangeNickName("Alicia");
        await("CyXMPPClient.onJoinedToRoom(" + m_room + ")");
        m_client.SendMessage(m_room + MUC, DOMAIN, "renamed");
        await("ChatPeer.got(" + m_room + MUC + "/Alicia, renamed)");
        // The nick change must not emit onLeftFromRoom.
        assertFalse(called("onLeftFromRoom"));
    }

    @Test
    public void aLeaveAfterARefusedNickChange () throws Exception
    {
        join();
        await("CyXMPPClient.onUserJoinedToRoom(" + m_room + ", " + PEER + ", Bob, UNKNOWN)");
        // Bob already holds that nick, so the change is refused with Conflict; the LeaveRoom that
        // follows must still report the leave.
        m_client.ChangeNickName("Bob");
        await("CyXMPPClient.onJoinFailed(" + m_room + ", Conflict)");
        m_client.LeaveRoom(m_room + MUC, DOMAIN);
        await("CyXMPPClient.onLeftFromRoom(" + m_room + ")");
    }

    @Test
    public void retrievesTheLatestPageOfTheRoomArchiveFromNow () throws Exception
    {
        MultiUserChat peer = ChatPeer.join(m_room, "Bob");
        for (String text : List.of("a1", "a2", "a3", "a4", "a5"))
        {
            peer.sendMessage(text);
        }
        // Waits until Bob's own copy of a5 comes back from the room, so all five messages have
        // passed through it before Alice logs in.
        await("ChatPeer.got(" + m_room + MUC + "/Bob, a5)");
        login();
        // With these arguments only the newest two of the five messages come back, a4 then a5.
        m_client.RetrieveArchivedMessages(m_room, MUC, 2, 0);
        await("CyXMPPClient.onEndQueryArchive(" + m_room + ")");
        // Gives only the leading part of the call, because the test does not fix its last
        // argument.
        await("CyXMPPClient.onNewArchivedMessage(" + m_room + ", Bob, Bob, a5, ");
        // For "CyXMPPClient.onNewArchivedMessage(r, Bob, Bob, a5, x)", splitting on ", " gives the
        // room part, Bob, Bob and then a5 at index 3.
        assertEquals(List.of("a4", "a5"), calls("onNewArchivedMessage").stream().map(c -> c.split(", ")[3]).collect(toList()));
    }

    @Test
    public void aRefusedJoinFailsOnce () throws Exception
    {
        // Another occupant already takes the nick Alice, so Alice's join is refused with Conflict.
        ChatPeer.join(m_room, "Alice");
        login();
        m_client.JoinRoom(m_room + MUC);
        await("CyXMPPClient.onJoinFailed(" + m_room + ", Conflict)");
        // Half a second leaves time for a second onJoinFailed to arrive; exactly one must be
        // recorded.
        Thread.sleep(500);
        assertEquals(1, NativeRecord.calls().stream().filter(c -> c.startsWith("CyXMPPClient.onJoinFailed")).count());
    }
}
