/*
 * Opens an in-app web view activity for a support session, passing player and session details as
 * intent extras, and builds a one-line device description. Initialise only captures the host
 * activity; OpenView builds its intent from that activity and starts from it, so Initialise has to
 * run first.
 */
package org.lorvanix.MarketingLib.Managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.MarketingLib.CSTS.CSTSWebViewActivity;

public class CyCSTSManager
{
	private final static String TAG = "CyCSTSManager";

	// Factor/Host app
	private static Activity s_kHostActivity = null;

	// Initialised flag
	private static boolean s_bInitialised = false;

	////////////////////////////////////
	// Public interface
	////////////////////////////////////
	public void Initialise()
	{
		s_kHostActivity = CyUnityActivity.s_pGameActivity;
		s_bInitialised = true;
	}

	public void OpenView(String strCstsUid, String strEnvironment, String strLanguage, String strCountry, boolean bPayer, String strPlayerId, String strMisc)
	{
		// Values are passed as given, null included; only "misc" is checked and is left out when
		// it is null or empty.
		final Intent CSTSIntent = new Intent(s_kHostActivity, CSTSWebViewActivity.class);
		CSTSIntent.putExtra("cstsuid", strCstsUid);
		CSTSIntent.putExtra("country", strCountry);
		CSTSIntent.putExtra("language", strLanguage);
		CSTSIntent.putExtra("payer", bPayer);
		CSTSIntent.putExtra("ingameplayerid", strPlayerId);
		CSTSIntent.putExtra("environment", strEnvironment);
		if (strMisc != null && strMisc.length() > 0)
		{
			CSTSIntent.putExtra("misc", strMisc);
		}
		s_kHostActivity.startActivity(CSTSIntent);
	}

	public String GetFormattedDeviceInfo()
	{
		// Parts are joined by semicolons, for example "android version:X(Y);android API
		// Level:30;device:D;model:M", where X is the os.version system property and Y the
		// incremental build string.
		String strDeviceInfo = "android version:" + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
		strDeviceInfo += ";android API Level:" + Build.VERSION.SDK_INT;
		strDeviceInfo += ";device:" + Build.DEVICE;
		strDeviceInfo += ";model:" + Build.MODEL;
		return strDeviceInfo;
	}

	////////////////////////////////////
	// Native calls
	////////////////////////////////////

	public static native void onNativeInit(Class<?> nativeClass);
}
