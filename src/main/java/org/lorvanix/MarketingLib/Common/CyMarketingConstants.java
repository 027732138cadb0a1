/*
 * Plain int codes, so the native side must use the same numbers.
 */
package org.lorvanix.MarketingLib.Common;

/**
 * Values shared by the marketing managers and native code.
 */
public class CyMarketingConstants
{
	// Ad types reported with the ad callbacks
	public static final int E_AD_TYPE_INTERSTITIAL = 0;
	public static final int E_AD_TYPE_MORE_APPS = 1;
	public static final int E_AD_TYPE_REWARDED_VIDEO = 2;
}
