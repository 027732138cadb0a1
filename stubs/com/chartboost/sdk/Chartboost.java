// Stand-in for the Chartboost Android SDK (com.chartboost.sdk): only the members this project calls.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Ads are cached per kind and location once a session has started, and a shown ad stays on screen
 * until the viewer, played by the example or a test (close, click, complete), or a back press ends it.
 * The lifecycle calls it gets are kept in order (lifecycle()).
 */
public class Chartboost
{
	private static final String[] KINDS = { "Interstitial", "MoreApps", "RewardedVideo" };

	private static String s_strAppId = null;
	private static ChartboostDelegate s_kDelegate = null;
	private static final Set<String> s_kCached = new HashSet<String>();
	private static final List<String> s_kLifecycle = new ArrayList<String>();
	private static int s_iShownKind = -1;
	private static String s_strShownLocation = null;

	public static void startWithAppId (Activity activity, String strAppId, String strAppSignature)
	{
		s_strAppId = strAppId;
	}

	public static void setDelegate (ChartboostDelegate delegate)
	{
		s_kDelegate = delegate;
	}

	/**
	 * Ignored here; in the SDK it chooses whether ads show in their own activity or in the app's
	 * view.
	 */
	public static void setImpressionsUseActivities (boolean bUse)
	{
	}

	/**
	 * Ignored here, so a shown ad is never recached; with auto-caching on, the SDK caches a new ad
	 * after each show.
	 */
	public static void setAutoCacheAds (boolean bAutoCache)
	{
	}

	public static void cacheInterstitial (String strLocation) { cache(0, strLocation); }
	public static void cacheMoreApps (String strLocation) { cache(1, strLocation); }
	public static void cacheRewardedVideo (String strLocation) { cache(2, strLocation); }

	public static boolean hasInterstitial (String strLocation) { return s_kCached.contains(KINDS[0] + strLocation); }
	public static boolean hasMoreApps (String strLocation) { return s_kCached.contains(KINDS[1] + strLocation); }
	public static boolean hasRewardedVideo (String strLocation) { return s_kCached.contains(KINDS[2] + strLocation); }

	public static void showInterstitial (String strLocation) { show(0, strLocation); }
	public static void showMoreApps (String strLocation) { show(1, strLocation); }
	public static void showRewardedVideo (String strLocation) { show(2, strLocation); }

	public static void onCreate (Activity activity) { s_kLifecycle.add("onCreate"); }
	public static void onStart (Activity activity) { s_kLifecycle.add("onStart"); }
	public static void onResume (Activity activity) { s_kLifecycle.add("onResume"); }
	public static void onPause (Activity activity) { s_kLifecycle.add("onPause"); }
	public static void onStop (Activity activity) { s_kLifecycle.add("onStop"); }
	public static void onDestroy (Activity activity) { s_kLifecycle.add("onDestroy"); }

	/** True when an ad was on screen: the back press closes it. */
	public static boolean onBackPressed ()
	{
		boolean bShowing = s_strShownLocation != null;
		close();
		return bShowing;
	}

	public static List<String> lifecycle ()
	{
		return s_kLifecycle;
	}

	// The viewer of the shown ad
	public static void close () { end("didClose"); }
	public static void click () { end("didClick"); }

	public static void complete (int iReward)
	{
		if (s_iShownKind == 2 && s_strShownLocation != null)
		{
			tell("didCompleteRewardedVideo", s_strShownLocation, iReward);
		}
	}

	private static void cache (int iKind, String strLocation)
	{
		if (s_strAppId == null)
		{
			tell("didFailToLoad" + KINDS[iKind], strLocation, CBError.CBImpressionError.SESSION_NOT_STARTED);
		}
		else if (tell("shouldRequest" + KINDS[iKind], strLocation))
		{
			s_kCached.add(KINDS[iKind] + strLocation);
			tell("didCache" + KINDS[iKind], strLocation);
		}
	}

	private static void show (int iKind, String strLocation)
	{
		if (s_kCached.contains(KINDS[iKind] + strLocation) && tell("shouldDisplay" + KINDS[iKind], strLocation))
		{
			s_kCached.remove(KINDS[iKind] + strLocation);
			s_iShownKind = iKind;
			s_strShownLocation = strLocation;
			tell("didDisplay" + KINDS[iKind], strLocation);
		}
	}

	private static void end (String strEvent)
	{
		String strLocation = s_strShownLocation;
		if (strLocation != null)
		{
			s_strShownLocation = null;
			tell(strEvent + KINDS[s_iShownKind], strLocation);
			tell("didDismiss" + KINDS[s_iShownKind], strLocation);
		}
	}

	/** Calls the delegate's method of that name; false only when it answers false (no such question: allowed). */
	private static boolean tell (String strMethod, Object... args)
	{
		if (s_kDelegate != null)
		{
			for (Method method : ChartboostDelegate.class.getMethods())
			{
				if (method.getName().equals(strMethod))
				{
					try
					{
						return !Boolean.FALSE.equals(method.invoke(s_kDelegate, args));
					}
					catch (ReflectiveOperationException e)
					{
						throw new RuntimeException(e);
					}
				}
			}
		}
		return true;
	}
}
