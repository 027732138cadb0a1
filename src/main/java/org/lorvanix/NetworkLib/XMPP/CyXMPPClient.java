/*
 * Wraps the Smack XMPP library so a native layer can connect to one chat server, log in, join
 * multi-user rooms, send and receive room messages and fetch room archives, with every outcome
 * reported back through static native callbacks. Calls must follow the order Initialise, Connect,
 * then Login once onDidConnect fires; room operations only act after authentication has created
 * the shared multi-user chat manager. Connecting and joining run on AsyncTask background threads,
 * while the connection and reconnection listeners update the flags that the public methods check.
 * Every incoming stanza passes through one synchronous listener that turns room presences, live
 * messages and archive results into the native callbacks.
 */
package org.lorvanix.NetworkLib.XMPP;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.android.AndroidSmackInitializer;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.mam.MamManager;
import org.jivesoftware.smackx.mam.element.MamElements;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class CyXMPPClient {
	
private static final String TAG = "CyXMPPClient";

	/**
	 * Set true only by the connected callback and cleared on close, error or failed reconnection;
	 * Login and every room method return without acting while it is false.
	 */
	private boolean m_bIsConnected = false;
	/**
	 * Stays true after a close so Reconnect can rebuild the connection; Reconnect clears it until
	 * the next connected callback sets it again.
	 */
	private boolean m_bConnectedOnce = false;
	/**
	 * Set in the authenticated callback; cleared on close, on error and whenever a reconnection
	 * attempt is scheduled.
	 */
	private boolean m_bIsLogged = false;
	
	private String m_strXMPPHost;
	private int m_iXMPPHostPort;
	private String m_strXMPPDomain;
	/**
	 * Holds only the part of the account ID before "@", as split in Connect, and is compared with
	 * occupant JIDs to tell this user's own presences from other occupants'.
	 */
	private String m_strUserID = "";
	private String m_strPassword = "";
	private String m_strXMPPResource;
	/**
	 * Nickname used when joining rooms; empty until Login or ChangeNickName sets it.
	 */
	private String m_strNickName = "";
	private String m_strProxyURL = "";
	/**
	 * -1 until SetProxyConnection stores a port.
	 */
	private int m_iProxyPort = -1;
    /**
     * Number of own unavailable presences still expected from nickname changes; while above zero,
     * such a presence is consumed instead of being reported as leaving the room.
     */
    private int m_iChangingNickNameTimes = 0;
    
    /**
     * Static, so every instance shares one connection; the close callbacks set it to null, which
     * is why each user of it checks for null first.
     */
    private static XMPPTCPConnection s_kXMPPConnection;
    /**
     * Created only in the authenticated callback, so the room methods do nothing until login has
     * completed.
     */
    private static MultiUserChatManager s_kMultiChatManager = null;

    /**
     * Registered for all stanzas at authentication, so Initialise must have created it before
     * then.
     */
    private CyXMPPMessageListener m_kXMPPMessageListener = null;


    public CyXMPPClient() {

    }

    /**
    * Call this method when Activity and Views are initialized.
    */
    public void Initialise() {
        m_kXMPPMessageListener = new CyXMPPMessageListener();
    }

    /**
    * Call this method just when your application is going to be destroyed to deinitialise.
    */
    public void Deinitialise() {
        m_kXMPPMessageListener = null;
    }

    public void Connect(String strHost, int iPort, String strResource, double fKeepAlivePing, String strUserID, String strUserPass) {
		
        // Ignored while already connected.
        if(!m_bIsConnected) {

        	// These are static library defaults read when a connection is created, so they must be
        	// set before ConnectInternal builds one; stream management and its resumption are both
        	// turned off.
        	XMPPTCPConnection.setUseStreamManagementDefault(false);
        	XMPPTCPConnection.setUseStreamManagementResumptionDefault(false);
        	
        	CyDebug.i(TAG , "XMPP_Connect: " + strHost + ":" + iPort);
            
            m_strXMPPHost = strHost;
            m_iXMPPHostPort = iPort;
            m_strXMPPResource = strResource;
            m_strUserID = strUserID.substring(0, strUserID.indexOf("@"));
            m_strXMPPDomain = strUserID.substring(strUserID.indexOf("@")+1, strUserID.length());
            m_strPassword = strUserPass;
			
            // The cast drops the fraction, so 30.9 becomes an interval of 30; it is a library-wide
            // default that applies to connections created after it.
            PingManager.setDefaultPingInterval((int)fKeepAlivePing);
            
            ConnectInternal();
        }
		
	}

    /**
     * Builds a fresh connection from the stored fields and starts connect on a background
     * AsyncTask; used by both Connect and Reconnect. Domain parsing and host lookup run on the
     * calling thread before any task exists.
     */
    private void ConnectInternal() {
		
        CyDebug.i(TAG , "m_strXMPPDomain: " + m_strXMPPDomain);
        try {
    		DomainBareJid serviceName = JidCreate.domainBareFrom(m_strXMPPDomain);
            InetAddress hostAddr = InetAddress.getByName(m_strXMPPHost);

            XMPPTCPConnectionConfiguration.Builder kXMPPConfigBuilder = XMPPTCPConnectionConfiguration.builder();
            kXMPPConfigBuilder.setUsernameAndPassword(m_strUserID, m_strPassword);
            // TLS is required, so a server that cannot offer it makes the connect fail.
            kXMPPConfigBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            kXMPPConfigBuilder.setServiceName(serviceName);
            kXMPPConfigBuilder.setHost(m_strXMPPHost);
            kXMPPConfigBuilder.setHostAddress(hostAddr);
            kXMPPConfigBuilder.setPort(m_iXMPPHostPort);
            // Timeout for opening the connection, in milliseconds.
            kXMPPConfigBuilder.setConnectTimeout(8000);

            // Must run before the connection is created so the Android-specific library setup is
            // in place.
            AndroidSmackInitializer.initialize(CyUnityActivity.s_pGameActivity);
            s_kXMPPConnection = new XMPPTCPConnection(kXMPPConfigBuilder.build());
            // These listeners drive the state: connected sets the connected flags, authenticated
            // sets up rooms, the stanza listener and presence.
            s_kXMPPConnection.addConnectionListener(new CyXMPPConnectionListener());
            ReconnectionManager reconnManager = ReconnectionManager.getInstanceFor(s_kXMPPConnection);
            reconnManager.addReconnectionListener(new CyXMPPReconnectionListener());
            
            AsyncTask<Void, Void, Boolean>  xmppConnectTask = new AsyncTask<Void, Void, Boolean>() {
	        	@Override
	            protected Boolean doInBackground(Void... params) {
	                // Starts as failure so that any exception, or a connection already cleared to
	                // null, ends with onDisconnect.
	                boolean bError = true;
	                try {
	                	if( s_kXMPPConnection != null ) {
	                		s_kXMPPConnection.connect();
	                		// Reached only when connect returned without throwing.
	                		onPreConnect();
	                		bError = false;
	                	}
	                } catch (IOException e) {
	                    CyDebug.w(TAG , "doInBackground : ServerStatus : IOException = " + e.getMessage());
	                } catch (SmackException e) {
	                    CyDebug.w(TAG , "doInBackground : ServerStatus : SmackException = " + e.getMessage());
	                } catch (XMPPException e) {
	                    CyDebug.w(TAG , "doInBackground : ServerStatus : XMPPException = " + e.getMessage());
	                } catch (InterruptedException e) {
	                    CyDebug.w(TAG , "doInBackground : ServerStatus : InterruptedException = " + e.getMessage());
	                } catch (Exception e) {
	                    CyDebug.w(TAG , "doInBackground : ServerStatus : Exception = " + e.getMessage());
	                }
	                if( bError ) {
	                	onDisconnect();
	                }
                    // Outcomes are reported only through the native callbacks, so no result is
                    // returned.
                    return null;
	            }
            };
            xmppConnectTask.execute();
            
        } catch (IOException e) {
            // JidCreate throws XmppStringprepException and the host lookup UnknownHostException,
            // both IOException subclasses, so a bad domain or an unknown host ends here and is
            // reported through onDisconnect without starting a task.
            CyDebug.i("SMACK ConnectInternal ERROR: ", "Connect: " + e.toString());
            onDisconnect();
        }
	}

    private void GoOnline() {
		
		if( s_kXMPPConnection != null ) {
			// Called from the authenticated callback so the account appears available as soon as
			// it logs in; send failures are only logged.
			Presence presenceStanza = new Presence(Presence.Type.available);
			try {
				s_kXMPPConnection.sendStanza(presenceStanza);
			} catch (SmackException.NotConnectedException | InterruptedException e) {
				CyDebug.i(TAG , "ERROR GoOnline: " + e.toString());
			} 		
		}
		
	}

    private void GoOffline() {
		
		if( s_kXMPPConnection != null ) {
			// Sent before disconnecting so other parties see the account go offline; send failures
			// are only logged.
			Presence presenceStanza = new Presence(Presence.Type.unavailable);
			try {
				s_kXMPPConnection.sendStanza(presenceStanza);
			} catch (SmackException.NotConnectedException | InterruptedException e) {
				CyDebug.i(TAG , "ERROR GoOffline: " + e.toString());
			} 		
		}
		
	}

    public void Disconnect() {
		
		// Does nothing unless connected; once the close completes, the close callback clears the
		// shared connection and flags and calls onDisconnect.
		if( m_bIsConnected ) {
			GoOffline();
			
			if( s_kXMPPConnection != null ) {
	        	// disconnect runs on its own thread, so this method returns before the connection
	        	// is closed.
	        	new Thread(new Runnable() {
	        	    @Override
	        	    public void run() {
	        	        s_kXMPPConnection.disconnect();
	        	    }
	        	}).start();
			}
		}

	}

    public void Reconnect() {
		
    	// Acts only after at least one successful connect, since ConnectInternal reads the fields
    	// Connect stores; both flags are cleared so Connect and the room methods treat the client
    	// as offline until the new connected callback.
    	if( m_bConnectedOnce ) {
    		m_bConnectedOnce = false;
    		m_bIsConnected = false;
    		ConnectInternal();
    	}

	}

    
    /**
     * login blocks the calling thread until the server answers; success arrives as the
     * authenticated callback, while failure is only logged.
     */
    public void Login(String strNickName) {
    	
        CyDebug.i(TAG , "Login: " + m_strUserID + " nick: " + strNickName);
        
        if( m_bIsConnected && s_kXMPPConnection != null ) {
        	
            // Stored before logging in so later JoinRoom calls use it as the room nickname.
            m_strNickName = strNickName;
            
	        try {
	        	CyDebug.i(TAG , "Login trying to connect: " + m_strUserID);
	        	s_kXMPPConnection.login(m_strUserID, m_strPassword);
	        } catch (SmackException | IOException | XMPPException | InterruptedException e) {
	        	CyDebug.i(TAG , "ERROR Connect: " + e.toString());
	        }
        }
	}

    public void JoinRoom(String strRoomName) {
		
    	CyDebug.i(TAG , "JoinRoom: " + strRoomName);
        if( m_bIsConnected && s_kMultiChatManager != null ) {
			
        	MucEnterConfiguration kFinalMUCEnterConfiguration = null;     	
			MultiUserChat kFinalRoom = null;
        	
			try {
				
		    	EntityBareJid kRoomJid = JidCreate.entityBareFrom(strRoomName);
		    	kFinalRoom = s_kMultiChatManager.getMultiUserChat(kRoomJid);
		    	
				// A nickname that fails string preparation leaves the configuration null, and the
				// background task then reports "Something was null." through onJoinFailed.
				MucEnterConfiguration.Builder mucEnterConfigurationBuilder = kFinalRoom.getEnterConfigurationBuilder(Resourcepart.from(m_strNickName));
				mucEnterConfigurationBuilder.withPassword("");
				// The join waits up to 5000 ms for the room's reply, and the room is asked for at
				// most 25 history stanzas, which reach the stanza listener as messages carrying a
				// delay stamp.
				mucEnterConfigurationBuilder.timeoutAfter(5000L);
				mucEnterConfigurationBuilder.requestMaxStanzasHistory(25);
				kFinalMUCEnterConfiguration = mucEnterConfigurationBuilder.build();
			} catch (XmppStringprepException e1) {
				CyDebug.i(TAG , "ERROR JoinRoom: " + e1.toString());
			}

			// Copied into final locals because the anonymous task can only capture effectively
			// final variables.
			final MucEnterConfiguration kFinalMUCEnterConfigurationInner = kFinalMUCEnterConfiguration;
			final MultiUserChat kFinalRoomInner = kFinalRoom;
			
	        AsyncTask<Void, Void, Boolean>  xmppJoinRoomTask = new AsyncTask<Void, Void, Boolean>() {
	        	@Override
	            protected Boolean doInBackground(Void... params) {
	                // Starts as failure so a null room or configuration is reported with the
	                // default reason.
	                boolean bConnectFailed = true;
	                String strReason = "Something was null.";
	                try {
	                	if( kFinalRoomInner != null && kFinalMUCEnterConfigurationInner != null ) {
	                		kFinalRoomInner.join(kFinalMUCEnterConfigurationInner);
	                		bConnectFailed = false;
	                	}
		            } catch (SmackException e) {
		            	// The reason passed on is the exception's simple class name, for example
		            	// NoResponseException after the 5000 ms timeout.
		            	strReason = e.getClass().getSimpleName();
		            } catch (XMPPException.XMPPErrorException e) {
		            	// An error reply from the room is not reported here; the error presence
		            	// also reaches the accept-all stanza listener, which reports it through
		            	// ProcessJoinError with a named reason.
		            	bConnectFailed = false;
		            } catch (Exception e) {
		            	strReason = e.getClass().getSimpleName();
		            }
	                
	                if( bConnectFailed ) {
	                	// Reports the room name as given, the full JID, whereas the listener
	                	// reports only the room's local part.
	                	onJoinFailed(strRoomName, strReason);
	                }

                    return null;
	            }
            };
            xmppJoinRoomTask.execute();
		}
	}

    /**
     * Only strRoomName, a full room JID, is used to find the room; leave runs on the calling
     * thread, and the resulting own unavailable presence reaches the listener, which calls
     * onLeftFromRoom unless a nickname change is pending.
     */
    public void LeaveRoom(String strRoomName, String strDomainName) {

    	CyDebug.i(TAG , "LeaveRoom: " + strRoomName);
        if( m_bIsConnected && s_kMultiChatManager != null ) {
        	
        	String strJID = strRoomName;
        	
			try {
				EntityBareJid kRoomJid = JidCreate.entityBareFrom(strJID);
				MultiUserChat kLeaveRoom = s_kMultiChatManager.getMultiUserChat(kRoomJid);
	        	kLeaveRoom.leave();
			} catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException e) {
				CyDebug.i(TAG , "ERROR LeaveRoom: " + e.toString());
			}
        	
        }
	}

    /**
     * Sends strMessage as the body of a group message to the room named by the full JID in
     * strRoomName, on the calling thread; incoming copies are handled only by the stanza listener.
     */
    public void SendMessage(String strRoomName, String strDomainName, String strMessage) {

    	CyDebug.i(TAG , "SendMessage: " + strRoomName);
        if( m_bIsConnected && s_kMultiChatManager != null ) {
        	
        	String strJID = strRoomName;
        	
			try {
				EntityBareJid kRoomJid = JidCreate.entityBareFrom(strJID);
				MultiUserChat kSendMessageRoom = s_kMultiChatManager.getMultiUserChat(kRoomJid);
	        	kSendMessageRoom.sendMessage(strMessage);
			} catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException e) {
				CyDebug.i(TAG , "ERROR SendMessage: " + e.toString());
			}
			
        }

    }

    /**
     * Applies the new nickname in every joined room. Each attempted change raises
     * m_iChangingNickNameTimes by one, because a successful change makes the room send this user
     * an unavailable presence for the old nickname that the listener must not report as leaving;
     * with two joined rooms the count reaches 2 and the two presences bring it back to 0.
     */
    public void ChangeNickName(String strNickName) {
        
        CyDebug.i(TAG , "ChangeNickName: " + strNickName);
        if( m_bIsConnected && s_kMultiChatManager != null ) {
        	
        	m_strNickName = strNickName;
        	// Starts the count afresh for this round of changes.
        	m_iChangingNickNameTimes = 0;
        	
        	for (EntityBareJid kEntityBareJid : s_kMultiChatManager.getJoinedRooms()) {
        		
    	    	CyDebug.i(TAG , "ChangeNickName in " + kEntityBareJid.getLocalpart().toString() + "    " + kEntityBareJid.getDomain().toString());
        		
    	    	MultiUserChat multiChat = s_kMultiChatManager.getMultiUserChat(kEntityBareJid);
    	    	try {
    	    		// Parsed before the increment, so a nickname that fails preparation throws
    	    		// without touching the count, which is why the catch leaves the count alone
    	    		// for that exception.
    	    		Resourcepart kNickname = Resourcepart.from(m_strNickName);
    	    		m_iChangingNickNameTimes++;
					multiChat.changeNickname(kNickname);
				} catch (XmppStringprepException | MultiUserChatException.MucNotJoinedException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
					CyDebug.i(TAG , "ERROR ChangeNickName: " + e.toString());
					if( !(e instanceof XmppStringprepException) ) {
						m_iChangingNickNameTimes--;	/* A refused change sends no own unavailable presence. */
					}
				}
			}
		}
	}

    public void RetrieveArchivedMessages(String strRoomName, String strRoomDomain, int iHowMuch, long lFromTimestamp /* 0 = from now */) {
		
        CyDebug.i(TAG , "RetrieveArchivedMessages: " + strRoomName + strRoomDomain + " max: " + iHowMuch + " timestamp: " + lFromTimestamp);
    	String strWOS = strRoomName + strRoomDomain;
		
        if( m_bIsConnected && s_kMultiChatManager != null ) {

			try {
				EntityBareJid kRoomJid = JidCreate.entityBareFrom(strWOS);
		        MamManager kMamManager = MamManager.getInstanceFor(s_kXMPPConnection, kRoomJid);

		        if( kMamManager.isSupported() ) {
		        	
		        	MamManager.MamQueryArgs kMamQueryArgs;
		        	
		        	// A positive timestamp, in milliseconds since the epoch, limits results to
		        	// messages before it; zero or a negative value asks for the latest messages.
		        	// Either way queryLastPage returns the newest iHowMuch matches, for example
		        	// the 20 messages just before the given time.
		        	if( lFromTimestamp > 0 ) {
		        		Date afterDate = new Date(lFromTimestamp);
		        		kMamQueryArgs = MamManager.MamQueryArgs.builder()
		                        .setResultPageSize(iHowMuch)
		                        .limitResultsBefore(afterDate)
		                        .queryLastPage()
		                        .build();
		        	} else {
		        		kMamQueryArgs = MamManager.MamQueryArgs.builder()
		    	                .setResultPageSize(iHowMuch)
		    	                .queryLastPage()
		    	                .build();
		        	}
		        	
		        	MamManager.MamQuery kMamQuery = kMamManager.queryArchive(kMamQueryArgs);
		        	// Only logs the count; each message's callback comes from the stanza listener,
		        	// not from this list.
		        	CyDebug.w(TAG , "XMPP Received " + kMamQuery.getMessages().size() + " archived messages");
		        	
		        	onEndQueryArchive(strRoomName);

		        }
		        
			} catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | SmackException.NotLoggedInException | InterruptedException | XmppStringprepException e) {
				CyDebug.i(TAG , "ERROR RetrieveArchivedMessages: " + e.toString());
				onEndQueryArchive(strRoomName);
			} 
		}
	}

    public void SetProxyConnection(String strProxyURL, int iProxyPort) {
        m_strProxyURL = strProxyURL;
        m_iProxyPort = iProxyPort;
    }

    /**
     * Static callbacks implemented in native code; they are invoked from whichever thread raised
     * the event, such as an AsyncTask worker or a library listener thread.
     */
    public static native void onDidAuthenticate();

    public static native void onDidConnect();

    public static native void onDisconnect();

    public static native void onEndQueryArchive(String strRoomName);

    public static native void onJoinFailed(String strRoomName, String strReason);

    public static native void onJoinedToRoom(String strRoomName);

    public static native void onLeftFromRoom(String strRoomName);

    public static native void onNativeInit(Class<?> kClass);

    /**
     * onNewArchivedMessage and onNewMessage share one argument order: room local part, nickname,
     * ubi name, body text and a timestamp in milliseconds.
     */
    public static native void onNewArchivedMessage(String strRoomName, String strNickName, String strUbiName, String strText, long lTimeStamp);

    public static native void onNewMessage(String strRoomName, String strNickName, String strUbiName, String strText, long lTimeStamp);

    public static native void onPreConnect();

    public static native void onUserJoinedToRoom(String strRoomName, String strRealUserName, String strUserName, String strUbiName);

    public static native void onUserLeftFromRoom(String strRoomName, String strRealUserName, String strUserName, String strUbiName);
    
	/**
	 * Handles every incoming stanza once registered at authentication, turning room presences and
	 * messages into native callbacks; any stanza arriving while the chat manager is null, or of
	 * another type, is only logged.
	 */
	private class CyXMPPMessageListener implements StanzaListener {

		public void processStanza(Stanza kStanza) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
			
			CyDebug.i(TAG , "CyXMPPMessageListener: " + kStanza.toString());
			
			if( s_kMultiChatManager != null ) {
				
				if( kStanza instanceof Presence ) {
					
					Presence kPresence = (Presence) kStanza;
					Jid from = kPresence.getFrom();
			        String strRoomName = "";
			        String strUserName = "";
			        String strUbiName = "UNKNOWN";
			        
			        // For a room presence the sender is room@service/nickname, so the local part
			        // names the room and the resource is the occupant's nickname; missing parts
			        // leave empty strings.
			        Localpart kRoomNameLP = from.getLocalpartOrNull();
			        if( kRoomNameLP != null ) {
			        	strRoomName = kRoomNameLP.toString();
			        }
			        
			        
			        Resourcepart kUserNameLP = from.getResourceOrNull();
			        if( kUserNameLP != null ) {
			        	strUserName = kUserNameLP.toString();
			        }
			        
			        // The first extension named "ubi-name" supplies the ubi name from its
			        // namespace; without one the name stays "UNKNOWN".
			        List<ExtensionElement> extensions = kPresence.getExtensions();
			        if( extensions.size() > 0 ) {
			        	for (int i = 0; i < extensions.size(); i++){
			        		ExtensionElement extension = extensions.get(i);
					        if( extension.getElementName().compareTo("ubi-name") == 0 ) {
					        	strUbiName = extension.getNamespace();
					        	break;
					        }
				        }
			        }
			        
			        // Any error presence is treated as a failed room join.
			        if( kPresence.getError() != null ) {
			        	StanzaError error = kPresence.getError();
			        	ProcessJoinError(strRoomName, error);
			        } else {
			        	
				        ExtensionElement kExtension = kPresence.getExtension("http://jabber.org/protocol/muc#user");
				        if( kExtension != null ) {
				        	MUCUser kMUCUser = (MUCUser)kExtension;
				        	
				    		if( kMUCUser != null ) {
					        	MUCItem kMUCItem = kMUCUser.getItem();
					        	if( kMUCItem != null ) {
					        		Jid kJIDForMUC = kMUCItem.getJid();
					        		
					        		String strRealUserName = "";
				        	        // When the item carries no JID the real name stays empty, so
				        	        // the presence is reported as another occupant's.
				        	        Localpart kRealUserNameLP = kJIDForMUC != null ? kJIDForMUC.getLocalpartOrNull() : null;
				        	        if( kRealUserNameLP != null ) {
				        	        	strRealUserName = kRealUserNameLP.toString();
				        	        }
					        		
					        		if( kPresence.isAvailable() ) {
					        			// Own presences are recognised by comparing the real JID's
					        			// local part with the account's user part, so another
					        			// session of the same account also counts as this user.
					        			if( strRealUserName.compareTo(m_strUserID) == 0 ) {
							        		onJoinedToRoom(strRoomName);
									    } else {
							        		onUserJoinedToRoom(strRoomName, strRealUserName, strUserName, strUbiName);
									    }
					        		} else {
					        			if( strRealUserName.compareTo(m_strUserID) == 0 ) {
							        		// A leave is reported only when no nickname change is
							        		// pending; otherwise one pending change is consumed,
							        		// so a count of 2 becomes 1 and no callback is made.
							        		if( m_iChangingNickNameTimes == 0 ) {
							        			onLeftFromRoom(strRoomName);
							        		} else {
							        			/* Own unavailable presence caused by a pending nickname change. */
							        			m_iChangingNickNameTimes--;
							        		}
									    } else {
							        		onUserLeftFromRoom(strRoomName, strRealUserName, strUserName, strUbiName);
									    }
					        		}
					        	}
					    	}
				        }
			        }
				}
		        
				if( kStanza instanceof org.jivesoftware.smack.packet.Message ) {
					
			        org.jivesoftware.smack.packet.Message kMessage = (org.jivesoftware.smack.packet.Message)kStanza;
			        Jid from = kMessage.getFrom();
			        String strRoomName = "";
			        String strJIDWOS = "";
			        String strUbiName = "UNKNOWN";

			        if( from != null ) {
			        
				        Localpart kRoomNameLP = from.getLocalpartOrNull();
				        if( kRoomNameLP != null ) {
				        	strRoomName = kRoomNameLP.toString();
				        }
				        
				        Domainpart kRoomDomainLP = from.getDomain();
				        if( kRoomDomainLP != null ) {
				        	strJIDWOS = kRoomDomainLP.toString();
				        }
				        
			    		// Archive results arrive as messages wrapping the original one; such a
			    		// message is reported as archived and never as live.
			    		MamElements.MamResultExtension result = MamElements.MamResultExtension.from(kMessage);
			    		if( result != null ) {
			    			
			    			Forwarded forwarded = result.getForwarded();
			    			
							org.jivesoftware.smack.packet.Message forwardedMessage = (org.jivesoftware.smack.packet.Message) forwarded.getForwardedStanza();
							DelayInformation delayInformation = forwarded.getDelayInformation();
							// Taken from the archive's delay stamp, in milliseconds since the
							// epoch.
							long lTimeStamp = delayInformation.getStamp().getTime();
							
							Resourcepart kNickNameLP = forwardedMessage.getFrom().getResourceOrNull();
							String strNickName = "";
							if( kNickNameLP != null ) {
								strNickName = kNickNameLP.toString();
					        }
							// The ubi name defaults to the nickname and is replaced by the
							// namespace of a "ubi-name" extension when one is present.
							strUbiName = strNickName;
							
					        List<ExtensionElement> extensions = forwardedMessage.getExtensions();
					        if( extensions.size() > 0 ) {
					        	for (int i = 0; i < extensions.size(); i++){
					        		ExtensionElement extension = extensions.get(i);
							        if( extension.getElementName().compareTo("ubi-name") == 0 ) {
							        	strUbiName = extension.getNamespace();
							        	break;
							        }
						        }
					        }
							
							String strText = forwardedMessage.getBody();
							if( strText == null ) {
								strText = "";
							}
							
						    CyDebug.i(TAG , "CyXMPPMessageListener onNewArchivedMessage: in room " + strRoomName + " the user " + strNickName + " said " + strText + " at " + lTimeStamp);
						    onNewArchivedMessage(strRoomName, strNickName, strUbiName, strText, lTimeStamp);

			    		} else {
				        
					        try {
								// The room JID is rebuilt from the sender's local and domain
								// parts; a result that fails preparation throws
								// XmppStringprepException, which is only logged.
								EntityBareJid kRoomJid = JidCreate.entityBareFrom(strRoomName + "@" + strJIDWOS);
								MultiUserChat kMUCForMessage = s_kMultiChatManager.getMultiUserChat(kRoomJid);
								
						        if( kMUCForMessage != null ) {
						        	
						        	String strNickName = "";
						        	// The full sender JID, room@service/nickname, identifies the
						        	// occupant inside the room.
						        	EntityFullJid kFullJid = JidCreate.entityFullFrom(from);
									Occupant kOccupant = kMUCForMessage.getOccupant(kFullJid);
					        	    Resourcepart kNickNameLP = from.getResourceOrNull();
					        	    if( kNickNameLP != null ) {
					        	    	strNickName = kNickNameLP.toString();
					        	    }
						        	
					        	    // When the room has told this client the occupant's real JID,
					        	    // its local part replaces the nickname, so the reported name
					        	    // is the account's user part rather than the room nickname.
					        	    if( kOccupant != null && kOccupant.getJid() != null ) {
					        	    	Jid kJID = kOccupant.getJid();
				        	        	Localpart kUNameLP = kJID.getLocalpartOrNull();
				        	        	if( kUNameLP != null ) {
				        	        		strNickName = kUNameLP.toString();
				        	        	}
					        	    }
					        	    
							        /* For messages that were sent while this user was offline. */
					        	    long lTimeStamp = 0;
							        // Messages without a delay element keep timestamp 0; replayed
							        // history and stored messages carry one, read in milliseconds.
							        DelayInformation delayInfo = kMessage.getExtension("delay", "urn:xmpp:delay");
							        if( delayInfo != null ) {
							        	 lTimeStamp = delayInfo.getStamp().getTime();
							        }
					        	    
							        strUbiName = strNickName;
							        List<ExtensionElement> extensions = kMessage.getExtensions();
							        if( extensions.size() > 0 ) {
							        	for (int i = 0; i < extensions.size(); i++){
							        		ExtensionElement extension = extensions.get(i);
									        if( extension.getElementName().compareTo("ubi-name") == 0 ) {
									        	strUbiName = extension.getNamespace();
									        	break;
									        }
								        }
							        }
					        	    
					        	    String strText = kMessage.getBody();
					        	    if( strText == null ) {
					        	    	strText = "";
					        	    }
					        	    // Called for every room message, including ones sent by this
					        	    // user, since no own-message check is made here.
					        	    onNewMessage(strRoomName, strNickName, strUbiName, strText, lTimeStamp);
								    
						        } else {
						        	CyDebug.i(TAG , "processPacket ERROR: room is null: " + strRoomName);
						        }
							} catch (XmppStringprepException e) {
								CyDebug.i(TAG , "processPacket ERROR: " + e.toString());
							}
			    		}
			    		
			        }
				}
				
			}

		}
    
    }
    
    /**
     * Maps an error condition to a fixed reason string passed to onJoinFailed with the room's
     * local part; a condition not listed here produces no callback.
     */
    private void ProcessJoinError(String strRoomName, StanzaError error) {
    	
		if( StanzaError.Condition.bad_request.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "BadRequest");
    	} else if( StanzaError.Condition.conflict.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "Conflict");
    	} else if( StanzaError.Condition.feature_not_implemented.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "FeatureNotImplemented");
    	} else if( StanzaError.Condition.forbidden.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "Forbidden");
    	} else if( StanzaError.Condition.gone.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "Gone");
    	} else if( StanzaError.Condition.internal_server_error.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "InternalServerError");
    	} else if( StanzaError.Condition.item_not_found.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "ItemNotFound");
    	} else if( StanzaError.Condition.jid_malformed.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "JIDMalformed");
    	} else if( StanzaError.Condition.not_acceptable.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "NotAcceptable");
    	} else if( StanzaError.Condition.not_allowed.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "NotAllowed");
    	} else if( StanzaError.Condition.not_authorized.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "NotAuthorized");
    	} else if( StanzaError.Condition.policy_violation.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "PolicyViolation");
    	} else if( StanzaError.Condition.recipient_unavailable.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "RecipientUnavailable");
    	} else if( StanzaError.Condition.redirect.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "Redirect");
    	} else if( StanzaError.Condition.registration_required.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "RegistrationRequired");
    	} else if( StanzaError.Condition.remote_server_not_found.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "RemoteServerNotFound");
    	} else if( StanzaError.Condition.remote_server_timeout.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "RemoteServerTimeout");
    	} else if( StanzaError.Condition.resource_constraint.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "ResourceConstraint");
    	} else if( StanzaError.Condition.service_unavailable.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "ServiceUnavailable");
    	} else if( StanzaError.Condition.subscription_required.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "SubscriptionRequired");
    	} else if( StanzaError.Condition.undefined_condition.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "UndefinedCondition");
    	} else if( StanzaError.Condition.unexpected_request.equals(error.getCondition()) ) {
    		onJoinFailed(strRoomName, "UnexpectedRequest");
    	}
    }
    
    /**
     * Connection lifecycle callbacks from the library; they set the flags the public methods check
     * and forward each event to the native layer.
     */
    public class CyXMPPConnectionListener implements ConnectionListener {
    	
		public void connected(XMPPConnection kConnection) {
			
			CyDebug.i(TAG , "XMPP connected");
	        // Set only here, so Login and the room methods wait for this callback rather than for
	        // Connect to return.
	        CyXMPPClient.this.m_bIsConnected = true;
	        CyXMPPClient.this.m_bConnectedOnce = true;
	        
	        onDidConnect();
	        
		}

		public void authenticated(XMPPConnection kConnection, boolean bResumed) {

			CyDebug.i(TAG , "XMPP authenticated");
	        CyXMPPClient.this.m_bIsLogged = true;
	        
	        // Obtained for the connection on each authentication, so a rebuilt connection has its
	        // own manager before rooms are used again.
	        CyXMPPClient.s_kMultiChatManager = MultiUserChatManager.getInstanceFor(kConnection);

	        // Accepts every stanza, so the listener sorts them by type itself.
	        StanzaFilter kFilter = new StanzaFilter() {
				public boolean accept(Stanza kAcceptedStanza) {
					return true;
				}
	        };
	        // A synchronous listener handles stanzas one at a time in arrival order, which keeps
	        // nickname-change and leave presences in the order the nickname counter relies on.
	        kConnection.addSyncStanzaListener(m_kXMPPMessageListener, kFilter);

	        // The account is announced available before the native layer hears of the login.
	        GoOnline();
	        
	        onDidAuthenticate();
	        
		}

		public void connectionClosed() {

			CyDebug.i(TAG , "XMPP connectionClosed");
			// Clearing the shared connection makes GoOnline, GoOffline and Login skip further work
			// until Connect or Reconnect builds a new one; m_bConnectedOnce stays true so
			// Reconnect still works.
			CyXMPPClient.s_kXMPPConnection = null;
	        CyXMPPClient.this.m_bIsConnected = false;
	        CyXMPPClient.this.m_bIsLogged = false;
			
	        onDisconnect();
			
		}

		public void connectionClosedOnError(Exception kError) {
			
			CyDebug.i(TAG , "XMPP connectionClosedOnError: " + kError.toString());
			// Handled exactly like a normal close: the shared connection is cleared, both flags
			// drop and onDisconnect is reported.
			CyXMPPClient.s_kXMPPConnection = null;
	        CyXMPPClient.this.m_bIsConnected = false;
	        CyXMPPClient.this.m_bIsLogged = false;

	        onDisconnect();
			
		}

    }

	/**
	 * Receives the reconnection manager's progress for the connection built in ConnectInternal.
	 */
	public class CyXMPPReconnectionListener implements ReconnectionListener {
		
		public void reconnectingIn(int iSeconds) {					
			CyDebug.i(TAG , "XMPP reconnectingIn: " + iSeconds);
	        // Only the logged-in flag drops while a retry is pending; the connected flag is kept
	        // until the retry fails.
	        CyXMPPClient.this.m_bIsLogged = false;
		}

		public void reconnectionFailed(Exception kError) {
			
			CyDebug.i(TAG , "XMPP reconnectionFailed: " + kError.toString());
			// After a failed retry the client counts as offline, but m_bConnectedOnce stays set so
			// Reconnect can build a new connection; no native callback is made here.
			CyXMPPClient.this.m_bIsConnected = false;
	        CyXMPPClient.this.m_bIsLogged = false;
			
		}
    	
    }

	/**
	 * m_strDate and m_strTime are not set by the constructor and stay null until assigned.
	 */
	public class ChatMessage {

		public String m_strDate;
		public String m_strTime;
		public String m_strBody;
		public boolean m_bIsMine;
		public String m_strSender;
		public String m_strMessageID;
		public String m_strReceiver;
		public String m_strSenderName;

		public ChatMessage(String strSender, String strReceiver, String strBody, String strMessageID, boolean bIsMine) {
			m_strBody = strBody;
			m_bIsMine = bIsMine;
			m_strSender = strSender;
			m_strMessageID = strMessageID;
			m_strReceiver = strReceiver;
			// The display name starts as the sender ID.
			m_strSenderName = strSender;
		}

		/* Appends a random two-digit suffix to the message id. */
		public void setMsgID() {
			// Each call adds another zero-padded suffix from 00 to 99, so "m1" becomes, for
			// example, "m1-07", and a second call gives "m1-07-42".
			m_strMessageID = m_strMessageID + "-" + String.format("%02d", Integer.valueOf(new Random().nextInt(100)));
		}

	}
}
