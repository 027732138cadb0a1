/*
 * Reads the chat server settings from system properties once, when the class loads. join logs the
 * second user in over a plain TCP connection, registers a recording listener on the room and then
 * joins it. The returned room lets the caller send as that user.
 */
package host;

import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * The chat server's settings (xmpp.* in pom.xml; .ci/chat-server starts Prosody with them) and the other
 * player's device: a plain Smack client of the second user, whose room messages are recorded as ChatPeer.got.
 */
public final class ChatPeer
{
    public static final String HOST = System.getProperty("xmpp.host"), DOMAIN = System.getProperty("xmpp.domain"), PASS = System.getProperty("xmpp.password");
    /**
     * xmpp.users must hold at least two comma-separated names and xmpp.port must be set, or
     * loading the class fails.
     */
    private static final String[] USERS = System.getProperty("xmpp.users").split(",");
    /**
     * MUC is a suffix, so room "lobby" becomes "lobby@conference." plus the domain; USER is a full
     * address, while PEER is only a login name.
     */
    public static final String MUC = "@conference." + DOMAIN, USER = USERS[0] + "@" + DOMAIN, PEER = USERS[1];
    public static final int PORT = Integer.getInteger("xmpp.port");

    public static MultiUserChat join (String room, String nick) throws Exception
    {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(DOMAIN)
            .setHostAddress(InetAddress.getByName(HOST)).setPort(PORT).setSecurityMode(SecurityMode.disabled)
            .setUsernameAndPassword(PEER, PASS).build());
        connection.connect().login();
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(room + MUC));
        // Added before join so that messages arriving while joining are recorded too.
        muc.addMessageListener(message -> NativeRecord.add("ChatPeer", "got", message.getFrom(), message.getBody()));
        muc.join(Resourcepart.from(nick));
        return muc;
    }
}
