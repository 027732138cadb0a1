// Stand-in for the Chartboost Android SDK (com.chartboost.sdk): only the members this project calls.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * An interface here, so each method needs a body; Chartboost's ChartboostDelegate is an abstract
 * class whose methods have defaults.
 */
public interface ChartboostDelegate
{
	boolean shouldRequestInterstitial (String location);
	boolean shouldRequestMoreApps (String location);
	boolean shouldDisplayInterstitial (String location);
	boolean shouldDisplayMoreApps (String location);
	boolean shouldDisplayRewardedVideo (String location);

	void didCacheInterstitial (String location);
	void didCacheMoreApps (String location);
	void didCacheRewardedVideo (String location);
	void didFailToLoadInterstitial (String location, CBError.CBImpressionError error);
	void didFailToLoadMoreApps (String location, CBError.CBImpressionError error);
	void didFailToLoadRewardedVideo (String location, CBError.CBImpressionError error);
	void didDisplayInterstitial (String location);
	void didDisplayMoreApps (String location);
	void didDisplayRewardedVideo (String location);
	void didCloseInterstitial (String location);
	void didCloseMoreApps (String location);
	void didCloseRewardedVideo (String location);
	void didDismissInterstitial (String location);
	void didDismissMoreApps (String location);
	void didDismissRewardedVideo (String location);
	void didClickInterstitial (String location);
	void didClickMoreApps (String location);
	void didClickRewardedVideo (String location);
	void didCompleteRewardedVideo (String location, int reward);
}
