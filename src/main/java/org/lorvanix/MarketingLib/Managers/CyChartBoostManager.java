/*
 * Wraps the Chartboost SDK for interstitials, more-apps pages and rewarded videos at named
 * locations. Initialise registers for host lifecycle events and starts the SDK on the UI thread.
 * The SDK delegate lets every request and display go ahead and passes each event to a static
 * native callback tagged with an ad-type constant. The Show methods show a cached ad when the SDK
 * has one, or else ask it to cache one. Host lifecycle events reach the SDK only while
 * s_bInitialised is true: the UI-thread startup sets it and Deinitialise clears it.
 */
package org.lorvanix.MarketingLib.Managers;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.MarketingLib.Common.CyMarketingConstants;

public class CyChartBoostManager implements CyUnityActivity.ActivityEventsListener
{
	private final static	String TAG = "CyChartBoostManager";

	// Factor/Host app
	private static Activity s_kHostActivity = null;
	private String			m_strAppId;
	private String			m_strAppSignature;

	// Initialised flag
	private static boolean s_bInitialised = false;

	// Chartboost delegate
	private ChartboostDelegate m_kChartBoostDelegate = new ChartboostDelegate()
	{
		@Override
		public boolean shouldDisplayInterstitial(String strLocation)
		{
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String strLocation)
		{
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps(final String strLocation)
		{
			return true;
		}

		@Override
		public boolean shouldDisplayRewardedVideo(final String strLocation)
		{
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps(final String strLocation)
		{
			return true;
		}

		@Override
		public void didCacheInterstitial(final String strLocation)
		{
			onDidCache(CyMarketingConstants.E_AD_TYPE_INTERSTITIAL, strLocation);
		}

		@Override
		public void didCacheMoreApps(final String strLocation)
		{
			onDidCache(CyMarketingConstants.E_AD_TYPE_MORE_APPS, strLocation);
		}

		@Override
		public void didCacheRewardedVideo(final String strLocation)
		{
			onDidCache(CyMarketingConstants.E_AD_TYPE_REWARDED_VIDEO, strLocation);
		}

		@Override
		public void didCompleteRewardedVideo(final String strLocation, final int iReward)
		{
			onDidCompleteRewardedVideo(strLocation, iReward);
		}

		@Override
		public void didDismissInterstitial(final String strLocation)
		{
			onDidDismiss(CyMarketingConstants.E_AD_TYPE_INTERSTITIAL, strLocation);
		}

		@Override
		public void didDismissMoreApps(final String strLocation)
		{
			onDidDismiss(CyMarketingConstants.E_AD_TYPE_MORE_APPS, strLocation);
		}

		@Override
		public void didDismissRewardedVideo(final String strLocation)
		{
			onDidDismiss(CyMarketingConstants.E_AD_TYPE_REWARDED_VIDEO, strLocation);
		}

		@Override
		public void didCloseInterstitial(final String strLocation)
		{
			onDidClose(CyMarketingConstants.E_AD_TYPE_INTERSTITIAL, strLocation);
		}

		@Override
		public void didCloseMoreApps(final String strLocation)
		{
			onDidClose(CyMarketingConstants.E_AD_TYPE_MORE_APPS, strLocation);
		}

		@Override
		public void didCloseRewardedVideo(final String strLocation)
		{
			onDidClose(CyMarketingConstants.E_AD_TYPE_REWARDED_VIDEO, strLocation);
		}

		@Override
		public void didClickInterstitial(final String strLocation)
		{
			onDidClick(CyMarketingConstants.E_AD_TYPE_INTERSTITIAL, strLocation);
		}

		@Override
		public void didClickMoreApps(final String strLocation)
		{
			onDidClick(CyMarketingConstants.E_AD_TYPE_MORE_APPS, strLocation);
		}

		@Override
		public void didClickRewardedVideo(final String strLocation)
		{
			onDidClick(CyMarketingConstants.E_AD_TYPE_REWARDED_VIDEO, strLocation);
		}

		@Override
		public void didFailToLoadInterstitial(final String strLocation, final CBError.CBImpressionError ciError)
		{
			onDidFail(CyMarketingConstants.E_AD_TYPE_INTERSTITIAL, strLocation);
		}

		@Override
		public void didFailToLoadMoreApps(final String strLocation, final CBError.CBImpressionError ciError)
		{
			onDidFail(CyMarketingConstants.E_AD_TYPE_MORE_APPS, strLocation);
		}

		@Override
		public void didFailToLoadRewardedVideo(final String strLocation, final CBError.CBImpressionError ciError)
		{
			onDidFail(CyMarketingConstants.E_AD_TYPE_REWARDED_VIDEO, strLocation);
		}

		@Override
		public void didDisplayInterstitial(final String strLocation)
		{
			onDidDisplay(CyMarketingConstants.E_AD_TYPE_INTERSTITIAL, strLocation);
		}

		@Override
		public void didDisplayMoreApps(final String strLocation)
		{
			onDidDisplay(CyMarketingConstants.E_AD_TYPE_MORE_APPS, strLocation);
		}

		@Override
		public void didDisplayRewardedVideo(final String strLocation)
		{
			onDidDisplay(CyMarketingConstants.E_AD_TYPE_REWARDED_VIDEO, strLocation);
		}
	};

	////////////////////////////////////
	// Public interface
	////////////////////////////////////
	public void Initialise(String strAppId, String strAppSignature)
	{
		s_kHostActivity = CyUnityActivity.s_pGameActivity;

		// register listener: start (1) | stop (2) | pause (4) | resume (8) | destroy (128) | back pressed (256)
		int iActions = 399;
		// 399 is the sum of the bits listed above: 1+2+4+8 = 15, plus 128 = 143, plus 256 = 399.
		CyUnityActivity.RegisterEventsListener(this, iActions);

		m_strAppId = strAppId;
		m_strAppSignature = strAppSignature;

		CyDebug.i(TAG, "Initializing: strAppId: "+strAppId);
		// s_bInitialised is set only at the end of this Runnable, so lifecycle events that arrive
		// before it runs are ignored by onHandleActivityEvent.
		s_kHostActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Initialize the Chartboost library with the host activity
				Chartboost.startWithAppId(s_kHostActivity, m_strAppId, m_strAppSignature);

				// Chartboost events are forwarded through this delegate
				Chartboost.setDelegate(m_kChartBoostDelegate);

				Chartboost.setImpressionsUseActivities(true);

				Chartboost.setAutoCacheAds(true);

				// Tie the Chartboost lifecycle to the host activity
				Chartboost.onCreate(s_kHostActivity);

				Chartboost.onStart(s_kHostActivity);

				CyDebug.i(TAG, "Session started");
				s_bInitialised = true;
			}
		});
	}

	public void Deinitialise()
	{
		// Clearing the flag stops lifecycle forwarding to the SDK; the delegate stays set on the
		// SDK.
		CyUnityActivity.UnregisterEventsListener(this);
		s_kHostActivity = null;
		s_bInitialised = false;
	}

	public boolean ShowInterstitial(String strLocation)
	{
		boolean bShowed = false;
		CyDebug.i(TAG, "Try to show ad");
		if(Chartboost.hasInterstitial(strLocation))
		{
			CyDebug.i(TAG, "showing ad");
			try
			{
				Chartboost.showInterstitial(strLocation);
				bShowed = true;
			}
			catch(final Exception ex)
			{
				CyDebug.i(TAG, "Exception thrown");
				ex.printStackTrace();
			}
		}
		else
		{
			CyDebug.i(TAG, "Can't be shown");
			CacheInterstitial(strLocation);
		}
		return bShowed;
	}

	public boolean ShowMoreApps(String strLocation)
	{
		boolean bShowed = false;
		CyDebug.i(TAG, "Try to show more apps");
		if(Chartboost.hasMoreApps(strLocation))
		{
			CyDebug.i(TAG, "showing more apps");
			try
			{
				Chartboost.showMoreApps(strLocation);
				bShowed = true;
			}
			catch(final Exception ex)
			{
				CyDebug.i(TAG, "Exception thrown");
				ex.printStackTrace();
			}
		}
		else
		{
			CyDebug.i(TAG, "Can't be shown");
			CacheMoreApps(strLocation);
		}
		return bShowed;
	}

	public boolean ShowRewardedVideo(String strLocation)
	{
		boolean bShowed = false;
		CyDebug.i(TAG, "Try to show video");
		if(Chartboost.hasRewardedVideo(strLocation))
		{
			CyDebug.i(TAG, "showing video");
			try
			{
				Chartboost.showRewardedVideo(strLocation);
				bShowed = true;
			}
			catch(final Exception ex)
			{
				CyDebug.i(TAG, "Exception thrown");
				ex.printStackTrace();
			}
		}
		else
		{
			CyDebug.i(TAG, "Can't be shown");
			CacheRewardedVideo(strLocation);
		}
		return bShowed;
	}

	public void CacheInterstitial(String strLocation)
	{
		CyDebug.i(TAG, "Loading interstitial");
		Chartboost.cacheInterstitial(strLocation);
	}

	public void CacheMoreApps(String strLocation)
	{
		CyDebug.i(TAG, "Loading more apps");
		Chartboost.cacheMoreApps(strLocation);
	}

	public void CacheRewardedVideo(String strLocation)
	{
		CyDebug.i(TAG, "Loading rewarded video");
		Chartboost.cacheRewardedVideo(strLocation);
	}

	////////////////////////////////////
	// Abstract implementations [ActivityEventsListener]
	////////////////////////////////////
	@Override
	public boolean onHandleActivityEvent(int iEventType, Activity lpActivity, Object lpData, int iArg1, int iArg2)
	{
		// Only the back-pressed case can return true, and then only when the SDK says it consumed
		// the press; every other event yields false.
		boolean bHandled = false;

		switch (iEventType)
		{
			case 1: // start
				if (s_bInitialised)
				{
					// The stored host activity is passed to the SDK, not the lpActivity argument,
					// so these calls depend on Initialise having set it and Deinitialise not yet
					// having cleared it.
					Chartboost.onStart(s_kHostActivity);
				}
				break;
			case 2: // stop
				if (s_bInitialised)
				{
					Chartboost.onStop(s_kHostActivity);
				}
				break;
			case 8: // resume
				if (s_bInitialised)
				{
					Chartboost.onResume(s_kHostActivity);
				}
				break;
			case 4: // pause
				if (s_bInitialised)
				{
					Chartboost.onPause(s_kHostActivity);
				}
				break;
			case 128: // destroy
				if (s_bInitialised)
				{
					Chartboost.onDestroy(s_kHostActivity);
				}
				break;
			case 256: // back pressed
				if (s_bInitialised)
				{
					bHandled = Chartboost.onBackPressed();
				}
				break;

			default:
				break;
		}

		return bHandled;
	}

	////////////////////////////////////
	// Native calls
	////////////////////////////////////
	private static native void onDidCompleteRewardedVideo(String strLocation, int iReward);
	/**
	 * iAdType is one of the three E_AD_TYPE constants from CyMarketingConstants, as chosen in the
	 * delegate above.
	 */
	private static native void onDidCache(int iAdType, String strLocation);
	private static native void onDidDismiss(int iAdType, String strLocation);
	private static native void onDidClose(int iAdType, String strLocation);
	private static native void onDidClick(int iAdType, String strLocation);
	private static native void onDidFail(int iAdType, String strLocation);
	private static native void onDidDisplay(int iAdType, String strLocation);

	public static native void onNativeInit(Class<?> nativeClass);
}
