// Stand-in for the AdColony Android SDK (com.jirbo.adcolony): only the members this project calls.
package com.jirbo.adcolony;

/**
 * An ad of one zone. show() plays it at once: shown when its zone's ads are available, canceled
 * while the app is paused, skipped while the zone's ads are still coming; a zone that was never
 * configured finishes with none of these.
 */
public class AdColonyAd
{
	final String m_strZoneId;
	AdColonyAdListener m_kListener;
	private boolean m_bShown;
	private boolean m_bCanceled;
	private boolean m_bSkipped;

	AdColonyAd (String strZoneId)
	{
		m_strZoneId = strZoneId;
	}

	public boolean shown ()
	{
		return m_bShown;
	}

	public boolean canceled ()
	{
		return m_bCanceled;
	}

	public boolean skipped ()
	{
		return m_bSkipped;
	}

	/**
	 * Listeners run before show() returns, whereas the AdColony SDK reports only after playing the
	 * video.
	 */
	public void show ()
	{
		m_bCanceled = AdColony.s_bPaused;
		m_bShown = !m_bCanceled && AdColony.s_kAvailable.contains(m_strZoneId);
		m_bSkipped = !m_bCanceled && !m_bShown && AdColony.s_kZones.contains(m_strZoneId);
		if (m_bShown)
		{
			m_kListener.onAdColonyAdStarted(this);
		}
		m_kListener.onAdColonyAdAttemptFinished(this);
	}
}
