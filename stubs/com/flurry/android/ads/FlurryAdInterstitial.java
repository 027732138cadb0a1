// Stand-in for the Flurry Android SDK (com.flurry.android.ads): only the members this project calls.
package com.flurry.android.ads;

import android.content.Context;

/**
 * fetchAd() gets an ad for the space at once and makes it ready; displayAd() shows a ready ad, which
 * stays on screen until the viewer, played by the example or a test (close, click, fail), ends it.
 */
public class FlurryAdInterstitial
{
	private static FlurryAdInterstitial s_kShown = null;

	private FlurryAdInterstitialListener m_kListener = null;
	private boolean m_bReady = false;

	/**
	 * Both arguments are ignored here; in the Flurry SDK the ad space names which ad is fetched.
	 */
	public FlurryAdInterstitial (Context context, String strAdSpace)
	{
	}

	public void setListener (FlurryAdInterstitialListener listener)
	{
		m_kListener = listener;
	}

	public void fetchAd ()
	{
		m_bReady = true;
		m_kListener.onFetched(this);
	}

	public boolean isReady ()
	{
		return m_bReady;
	}

	public void displayAd ()
	{
		if (m_bReady)
		{
			m_bReady = false;
			s_kShown = this;
			m_kListener.onDisplay(this);
		}
	}

	// The viewer of the shown ad
	public static void close ()
	{
		FlurryAdInterstitial ad = s_kShown;
		s_kShown = null;
		if (ad != null)
		{
			ad.m_kListener.onClose(ad);
		}
	}

	// A click leaves the ad on screen until close
	public static void click ()
	{
		if (s_kShown != null)
		{
			s_kShown.m_kListener.onClicked(s_kShown);
		}
	}

	public static void fail (int iErrorCode)
	{
		FlurryAdInterstitial ad = s_kShown;
		s_kShown = null;
		if (ad != null)
		{
			ad.m_kListener.onError(ad, FlurryAdErrorType.RENDER, iErrorCode);
		}
	}
}
