// Stand-in for the AdColony Android SDK (com.jirbo.adcolony): only the members this project calls.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener
{
	void onAdColonyV4VCReward (AdColonyV4VCReward reward);
}
