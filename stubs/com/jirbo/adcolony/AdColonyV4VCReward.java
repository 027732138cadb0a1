// Stand-in for the AdColony Android SDK (com.jirbo.adcolony): only the members this project calls.
package com.jirbo.adcolony;

public class AdColonyV4VCReward
{
	private final boolean m_bSuccess;
	private final String m_strName;
	private final int m_iAmount;

	AdColonyV4VCReward (boolean bSuccess, String strName, int iAmount)
	{
		m_bSuccess = bSuccess;
		m_strName = strName;
		m_iAmount = iAmount;
	}

	public boolean success ()
	{
		return m_bSuccess;
	}

	public String name ()
	{
		return m_strName;
	}

	public int amount ()
	{
		return m_iAmount;
	}
}
