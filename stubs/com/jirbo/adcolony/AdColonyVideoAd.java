// Stand-in for the AdColony Android SDK (com.jirbo.adcolony): only the members this project calls.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd
{
	public AdColonyVideoAd (String strZoneId)
	{
		super(strZoneId);
	}

	public AdColonyVideoAd withListener (AdColonyAdListener listener)
	{
		m_kListener = listener;
		return this;
	}
}
