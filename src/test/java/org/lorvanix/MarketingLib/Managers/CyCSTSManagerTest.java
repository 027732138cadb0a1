/*
 * Checks that CyCSTSManager opens the support page in a CSTSWebViewActivity with the given values
 * as an encoded query, and that it formats the device description. The open helper follows the
 * whole path: the manager starts the activity from the game, and the test launches that intent. It
 * then reads the last URL loaded by the web view that fills the content area.
 */
package org.lorvanix.MarketingLib.Managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.MarketingLib.CSTS.CSTSWebViewActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CyCSTSManagerTest
{
    private String open (String misc)
    {
        CyUnityActivity game = Robolectric.buildActivity(CyUnityActivity.class).setup().get();
        CyCSTSManager csts = new CyCSTSManager();
        csts.Initialise();
        csts.OpenView("u 1", "prod", "fr", "FR", true, "p&1", misc);
        CSTSWebViewActivity page = Robolectric.buildActivity(CSTSWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The web view is taken as the first child of the content frame, so the activity must
        // place it there as its root view.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void opensTheSupportPageForTheValues ()
    {
        // The query order differs from the argument order, and values are percent-encoded: "u 1"
        // becomes u%201, "p&1" becomes p%261 and "m=2" becomes m%3D2, so no value can split the
        // query. An empty misc leaves the misc parameter out entirely.
        assertEquals("http://localhost/support?cstsuid=u%201&country=FR&language=fr&payer=true&ingameplayerid=p%261&environment=prod&misc=m%3D2", open("m=2"));
        assertEquals("http://localhost/support?cstsuid=u%201&country=FR&language=fr&payer=true&ingameplayerid=p%261&environment=prod", open(""));
    }

    @Test
    public void formatsTheDeviceInfo ()
    {
        // The version, incremental, device and model fields are whatever the runtime reports, so
        // only the labels and the colon and semicolon separators are fixed.
        assertEquals("android version:" + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ");android API Level:35;device:"
            + Build.DEVICE + ";model:" + Build.MODEL, new CyCSTSManager().GetFormattedDeviceInfo());
    }
}
