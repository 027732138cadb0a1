// Stand-in for the AdColony Android SDK (com.jirbo.adcolony): only the members this project calls.
package com.jirbo.adcolony;

public interface AdColonyAdListener
{
	void onAdColonyAdStarted (AdColonyAd ad);

	void onAdColonyAdAttemptFinished (AdColonyAd ad);
}
