// Stand-in for the AdColony Android SDK (com.jirbo.adcolony): only the members this project calls.
package com.jirbo.adcolony;

/**
 * A rewarded (V4VC) ad: once shown, its listener, when it is also an AdColonyV4VCListener, gets the
 * reward declared for the zone, or a failed reward when none was declared.
 */
public class AdColonyV4VCAd extends AdColonyAd
{
	public AdColonyV4VCAd (String strZoneId)
	{
		super(strZoneId);
	}

	public AdColonyV4VCAd withListener (AdColonyAdListener listener)
	{
		m_kListener = listener;
		return this;
	}

	@Override
	public void show ()
	{
		super.show();
		if (shown() && m_kListener instanceof AdColonyV4VCListener)
		{
			AdColonyV4VCReward reward = AdColony.s_kRewards.get(m_strZoneId);
			((AdColonyV4VCListener) m_kListener).onAdColonyV4VCReward(reward != null ? reward : new AdColonyV4VCReward(false, null, 0));
		}
	}
}
