// Stand-in for the AdColony Android SDK (com.jirbo.adcolony): only the members this project calls.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * configure() names the app's zones; their ads become available a moment later (on the main looper),
 * and the availability listeners are told. The rewards of V4VC zones are declared by the host, as
 * the dashboard would.
 */
public class AdColony
{
	static final Set<String> s_kZones = new HashSet<String>();
	static final Set<String> s_kAvailable = new HashSet<String>();
	static final Map<String, AdColonyV4VCReward> s_kRewards = new HashMap<String, AdColonyV4VCReward>();
	static boolean s_bPaused = false;
	private static final List<AdColonyAdAvailabilityListener> s_kListeners = new ArrayList<AdColonyAdAvailabilityListener>();

	public static void declareReward (String strZoneId, String strName, int iAmount)
	{
		s_kRewards.put(strZoneId, new AdColonyV4VCReward(true, strName, iAmount));
	}

	public static void configure (Activity activity, String strOptions, String strAppId, String... kZoneIds)
	{
		for (final String strZoneId : kZoneIds)
		{
			s_kZones.add(strZoneId);
			// Zones become available on the next main-looper turn without any download, unlike the
			// AdColony SDK, which fetches ads from its servers before reporting them available.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					s_kAvailable.add(strZoneId);
					for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(s_kListeners))
					{
						listener.onAdColonyAdAvailabilityChange(true, strZoneId);
					}
				}
			});
		}
	}

	public static void addAdAvailabilityListener (AdColonyAdAvailabilityListener listener)
	{
		s_kListeners.add(listener);
	}

	public static void pause ()
	{
		s_bPaused = true;
	}

	public static void resume (Activity activity)
	{
		s_bPaused = false;
	}
}
