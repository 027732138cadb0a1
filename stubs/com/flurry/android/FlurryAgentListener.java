// Stand-in for the Flurry Android SDK (com.flurry.android): only the members this project calls.
package com.flurry.android;

public interface FlurryAgentListener
{
	void onSessionStarted ();
}
