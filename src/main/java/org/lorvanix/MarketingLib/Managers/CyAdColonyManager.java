/*
 * Connects AdColony plain and rewarded video ads to static native callbacks, keyed by zone ID.
 * Initialise copies the zone IDs, registers for host pause and resume events, and configures
 * AdColony on the UI thread with a custom ID built from the package version and store. Each ad
 * kind has a pending slot and a current slot: the Cache methods fill the pending slot and report
 * it loaded at once. The Show methods move the pending ad into the current slot and show it, or
 * cache one if none is pending. A listener made for each ad turns attempt results and reward
 * outcomes into the matching native calls.
 */
package org.lorvanix.MarketingLib.Managers;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.CoreLib.Utils.CyDeviceUtils;

public class CyAdColonyManager implements CyUnityActivity.ActivityEventsListener, AdColonyAdAvailabilityListener
{
	private final static String TAG = "CyAdColonyManager";

	// Factor/Host app
	private static Activity s_kHostActivity = null;

	// App info
	private String	m_strAppId;

	// Zones info
	private String[]			m_kZoneIDs;
	private	AdColonyVideoAd		m_kVideoAd;
	private	AdColonyVideoAd		m_kVideoNextAd;
	private	AdColonyV4VCAd		m_kRewardedVideoAd;
	private	AdColonyV4VCAd		m_kRewardedVideoNextAd;

	private int m_iRewardAmount = 0;

	/**
	 * Made fresh for each cached ad so that every SDK callback can report the zone the ad was
	 * requested for; the same class serves both plain and rewarded ads.
	 */
	class CyAdColonyVideoAdListener implements AdColonyAdListener, AdColonyV4VCListener
	{
		private String	m_strZoneID;

		public CyAdColonyVideoAdListener(String strZoneID)
		{
			m_strZoneID = strZoneID;
		}

		@Override
		public void onAdColonyAdStarted(final AdColonyAd ad)
		{
			onAdVideoStarted(m_strZoneID);
		}

		@Override
		public void onAdColonyAdAttemptFinished(AdColonyAd ad)
		{
			// Runs on every finished attempt, whatever its outcome; the outcome is then picked in
			// order: shown wins, otherwise canceled or skipped counts as missed, and anything else
			// counts as failed.
			m_kVideoAd = null;
			if (ad.shown())
			{
				onAdVideoFinished(m_strZoneID);
			}
			else if (ad.canceled() || ad.skipped())
			{
				onAdVideoMissed(m_strZoneID);
			}
			else
			{
				onAdVideoFailed(m_strZoneID);
			}
		}

		@Override
		public void onAdColonyV4VCReward(AdColonyV4VCReward rewardData)
		{
			// On success the amount is kept in m_iRewardAmount and passed on with the reward name;
			// on failure only the name is passed.
			if (rewardData.success())
			{
				m_iRewardAmount = rewardData.amount();
				onVideoRewardSucceed(m_strZoneID, rewardData.name(), m_iRewardAmount);
			}
			else
			{
				onVideoRewardFailed(m_strZoneID, rewardData.name());
			}
		}
	}

	////////////////////////////////////
	// Public interface
	////////////////////////////////////
	public void Initialise(String strAppID, Object[] kIDs)
	{
		// The UI-thread configuration below dereferences this activity, so the game activity must
		// already be set when Initialise is called.
		s_kHostActivity = CyUnityActivity.s_pGameActivity;
		m_strAppId = strAppID;

		// Each element is cast to String, so an element of any other type throws
		// ClassCastException, and a null array throws NullPointerException.
		m_kZoneIDs = new String[kIDs.length];
		for (int i=0; i<kIDs.length; ++i)
		{
			m_kZoneIDs[i] = (String)kIDs[i];
		}

		m_kVideoAd = null;
		m_kVideoNextAd = null;
		m_kRewardedVideoAd = null;
		m_kRewardedVideoNextAd = null;

		// pause (4) | resume (8)
		CyUnityActivity.RegisterEventsListener(this, 12);

		final CyAdColonyManager pInstance = this;
		// Configuration is posted to the UI thread and so may run after Initialise returns;
		// pInstance is captured because inside the Runnable "this" is the Runnable, not the
		// manager.
		s_kHostActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// For example, version name 1.2 on Google Play gives "version:1.2,store:google";
				// any other provider gets no store part.
				String strCustomID = "version:"+CyDeviceUtils.GetPackageVersionName();

				if (CyConstants.MARKET_PROVIDER == CyConstants.MarketProvider.MARKET_AMAZON)
				{
					strCustomID = strCustomID + ",store:amazon";
				}
				else if (CyConstants.MARKET_PROVIDER == CyConstants.MarketProvider.MARKET_GOOGLE_PLAY)
				{
					strCustomID = strCustomID + ",store:google";
				}
				CyDebug.i(TAG, "AdColony params: "+strCustomID);
				AdColony.configure(s_kHostActivity, strCustomID, m_strAppId, m_kZoneIDs);
				AdColony.addAdAvailabilityListener(pInstance);
				CyDebug.i(TAG, "AdColony Session started");
			}
		});
	}

	public void Deinitialise()
	{
		// Only the events listener and the activity reference are dropped; any cached ads stay in
		// their slots.
		CyUnityActivity.UnregisterEventsListener(this);
		s_kHostActivity = null;
	}

	public void CacheVideoAd(final String strZoneID)
	{
		// Keeps at most one pending plain video; a call while one is pending does nothing and
		// reports nothing. The loaded callback fires as soon as the ad object exists, not from an
		// SDK event.
		if (m_kVideoNextAd == null)
		{
			CyDebug.i(TAG, "Request video ad");
			m_kVideoNextAd = new AdColonyVideoAd(strZoneID).withListener(new CyAdColonyVideoAdListener(strZoneID));
			onAdVideoLoaded(strZoneID);
		}
	}

	public void CacheRewardedVideoAd(final String strZoneID)
	{
		if (m_kRewardedVideoNextAd == null)
		{
			CyDebug.i(TAG, "Request rewarded video ad");
			m_kRewardedVideoNextAd = new AdColonyV4VCAd(strZoneID).withListener(new CyAdColonyVideoAdListener(strZoneID));
			onAdRewardedVideoLoaded(strZoneID);
		}
	}

	public void ShowVideoAd(String strZoneID)
	{
		// With nothing pending, nothing is shown on this call; an ad is cached instead, so the
		// caller has to call again later.
		if (m_kVideoNextAd != null)
		{
			m_kVideoAd = m_kVideoNextAd;
			m_kVideoAd.show();
			// clear so the next ad gets requested
			m_kVideoNextAd = null;
		}
		else
		{
			// Cache video now
			CacheVideoAd(strZoneID);
		}
	}

	public void ShowRewardedVideoAd(String strZoneID)
	{
		// Same two-slot flow as ShowVideoAd, using the rewarded slots.
		if (m_kRewardedVideoNextAd != null)
		{
			m_kRewardedVideoAd = m_kRewardedVideoNextAd;
			m_kRewardedVideoAd.show();
			// clear so the next ad gets requested
			m_kRewardedVideoNextAd = null;
		}
		else
		{
			// Cache video now
			CacheRewardedVideoAd(strZoneID);
		}
	}

	////////////////////////////////////
	// Abstract implementations [AdColonyAdAvailabilityListener]
	////////////////////////////////////
	@Override
	public void onAdColonyAdAvailabilityChange(final boolean bAvailable, final String strZoneID)
	{
		onAdVideoAvailable(strZoneID, bAvailable);
	}

	////////////////////////////////////
	// Abstract implementations [ActivityEventsListener]
	////////////////////////////////////
	@Override
	public boolean onHandleActivityEvent(int iEventType, Activity lpActivity, Object lpData, int iArg1, int iArg2)
	{
		// Pause and resume are handled but never consumed, so this always returns false.
		boolean bHandled = false;

		switch (iEventType)
		{
			case 8: // resume
				AdColony.resume(lpActivity);
				break;
			case 4: // pause
				AdColony.pause();
				break;

			default:
				break;
		}

		return bHandled;
	}

	////////////////////////////////////
	// Native calls
	////////////////////////////////////
	private static native void onAdVideoStarted(String strZoneID);
	private static native void onAdVideoFinished(String strZoneID);
	private static native void onAdVideoLoaded(String strZoneID);
	private static native void onAdVideoFailed(String strZoneID);
	private static native void onAdVideoMissed(String strZoneID);
	private static native void onAdVideoAvailable(String strZoneID, boolean successful);
	private static native void onAdRewardedVideoLoaded(String strZoneID);
	private static native void onVideoRewardSucceed(String strZoneID, String strName, int iAmount);
	private static native void onVideoRewardFailed(String strZoneID, String strName);

	public static native void onNativeInit(Class<?> nativeClass);
}
