// Stand-in for the Flurry Android SDK (com.flurry.android): only the members this project calls.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The agent is set up by Builder.build(); each session gets a new id. Logged events are kept in
 * order as "name{params}" (events()); a timed event's end as "end name{params}".
 */
public class FlurryAgent
{
	private static String s_strApiKey = null;
	private static String s_strUserId = null;
	private static FlurryAgentListener s_kListener = null;
	private static String s_strSessionId = null;
	private static int s_iSessions = 0;
	private static final Set<String> s_kTimed = new HashSet<String>();
	private static final List<String> s_kEvents = new ArrayList<String>();

	public static class Builder
	{
		private FlurryAgentListener m_kListener = null;

		/**
		 * Ignored here; in the Flurry SDK it switches the agent's logging.
		 */
		public Builder withLogEnabled (boolean bEnabled)
		{
			return this;
		}

		public Builder withListener (FlurryAgentListener listener)
		{
			m_kListener = listener;
			return this;
		}

		/**
		 * Ignored here; in the Flurry SDK a pause longer than this starts a new session.
		 */
		public Builder withContinueSessionMillis (long lMillis)
		{
			return this;
		}

		public void build (Context context, String strApiKey)
		{
			s_strApiKey = strApiKey;
			s_kListener = m_kListener;
		}
	}

	/**
	 * Empty here; the Flurry SDK reports this version with the app's data.
	 */
	public static void setVersionName (String strVersionName)
	{
	}

	public static void setUserId (String strUserId)
	{
		s_strUserId = strUserId;
	}

	public static void onStartSession (Context context)
	{
		s_strSessionId = s_strApiKey + "-" + s_strUserId + "-" + (++s_iSessions);
		if (s_kListener != null)
		{
			s_kListener.onSessionStarted();
		}
	}

	public static void onEndSession (Context context)
	{
		s_strSessionId = null;
	}

	public static boolean isSessionActive ()
	{
		return s_strSessionId != null;
	}

	public static String getSessionId ()
	{
		return s_strSessionId;
	}

	public static FlurryEventRecordStatus logEvent (String strName, Map<String, String> kParams, boolean bTimed)
	{
		if (s_strApiKey == null)
		{
			return FlurryEventRecordStatus.kFlurryEventFailed;
		}
		if (bTimed)
		{
			s_kTimed.add(strName);
		}
		s_kEvents.add(strName + (kParams != null ? new TreeMap<String, String>(kParams).toString() : ""));
		return FlurryEventRecordStatus.kFlurryEventRecorded;
	}

	public static FlurryEventRecordStatus logEvent (String strName, boolean bTimed)
	{
		return logEvent(strName, null, bTimed);
	}

	public static void endTimedEvent (String strName, Map<String, String> kParams)
	{
		if (s_kTimed.remove(strName))
		{
			s_kEvents.add("end " + strName + (kParams != null ? new TreeMap<String, String>(kParams).toString() : ""));
		}
	}

	public static void endTimedEvent (String strName)
	{
		endTimedEvent(strName, null);
	}

	public static List<String> events ()
	{
		return s_kEvents;
	}
}
