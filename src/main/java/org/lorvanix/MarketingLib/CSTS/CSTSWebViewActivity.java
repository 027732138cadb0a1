/*
 * Builds the support address once in onCreate and loads it; an address that cannot be built closes
 * the activity.
 */
package org.lorvanix.MarketingLib.CSTS;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the CSTS support page in a WebView that fills the screen. The page's address is the base
 * address of the manifest's meta-data CSTS_URL_KEY with the extras of CyCSTSManager.OpenView as
 * query parameters.
 */
public class CSTSWebViewActivity extends Activity
{
	private final static String CSTS_URL_KEY = "com.lorvanix.MarketingLib.CSTS_URL";

	// The extras that become query parameters, in this order; absent ones are left out.
	private final static String[] s_kParameters = { "cstsuid", "country", "language", "payer", "ingameplayerid", "environment", "misc" };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final WebView kWebView = new WebView(this);
		kWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		kWebView.setWebViewClient(new WebViewClient());
		setContentView(kWebView);

		try
		{
			final Bundle kMetaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// The query parameters are added after any query the base address already has.
			final Uri.Builder kURL = Uri.parse(kMetaData.getString(CSTS_URL_KEY)).buildUpon();
			final Bundle kExtras = getIntent().getExtras();
			for (String strKey : s_kParameters)
			{
				if (kExtras != null && kExtras.containsKey(strKey))
				{
					// appendQueryParameter percent-encodes the value; String.valueOf turns a
					// boolean extra into "true" or "false" and a null extra into "null".
					kURL.appendQueryParameter(strKey, String.valueOf(kExtras.get(strKey)));
				}
			}
			kWebView.loadUrl(kURL.build().toString());
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Reached when the app's own package cannot be looked up; the activity closes without
			// loading anything.
			finish();
		}
	}
}
