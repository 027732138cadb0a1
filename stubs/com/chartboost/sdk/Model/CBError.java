// Stand-in for the Chartboost Android SDK (com.chartboost.sdk): only the members this project calls.
package com.chartboost.sdk.Model;

public class CBError
{
	public enum CBImpressionError
	{
		SESSION_NOT_STARTED
	}
}
