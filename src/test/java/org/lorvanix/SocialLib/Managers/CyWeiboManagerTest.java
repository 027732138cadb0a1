/*
 * Checks how CyWeiboManager turns the result of the login activity it starts into callbacks. logIn
 * calls LogIn, takes the activity the manager started for a result, and returns the given code and
 * intent to the game activity as that activity's result, where the manager picks it up. Teardown
 * unregisters the manager from the game's event listeners.
 */
package org.lorvanix.SocialLib.Managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import host.NativeRecord;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CyWeiboManagerTest
{
    private final CyWeiboManager m_weibo = new CyWeiboManager();
    private ShadowActivity m_game;

    @Before
    public void setUp ()
    {
        NativeRecord.clear();
        m_game = shadowOf(Robolectric.buildActivity(CyUnityActivity.class).setup().get());
        // Initialised only after the game activity is set up, since logIn reads the activity the
        // manager starts from it.
        m_weibo.Initialise("key", "http://localhost/cb", "all");
    }

    @After
    public void tearDown ()
    {
        CyUnityActivity.UnregisterEventsListener(m_weibo);
    }

    private void logIn (int resultCode, Intent data)
    {
        m_weibo.LogIn();
        m_game.receiveResult(m_game.getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void logInReportsTheToken ()
    {
        // Taken before login and built the same way as the expiry should be: the current time in
        // seconds plus the 3600 from expires_in.
        long expires = System.currentTimeMillis() / 1000 + 3600;
        logIn(Activity.RESULT_OK, new Intent().putExtra("uid", "u1").putExtra("access_token", "tok")
            .putExtra("refresh_token", "ref").putExtra("expires_in", "3600"));
        String call = NativeRecord.calls().get(0);
        // The expiry is the last argument: the text after the final space, without the closing
        // parenthesis, so "…ref, 5000)" yields 5000.
        int i = call.lastIndexOf(' ') + 1;
        assertEquals("CyWeiboManager.onLoginCompleted(u1, tok, ref, ", call.substring(0, i));
        // A difference of up to 2 seconds is allowed between the expiry computed here and the
        // manager's.
        assertEquals(expires, Long.parseLong(call.substring(i, call.length() - 1)), 2);
        m_weibo.LogOut("tok");
    }

    @Test
    public void logInReportsCancelAndFailure ()
    {
        logIn(Activity.RESULT_CANCELED, null);
        // A cancelled result reports onLoginCancelled; an OK result carrying an error extra
        // reports onLoginFailed with the error text after "Auth exception : ".
        logIn(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals(List.of("CyWeiboManager.onLoginCancelled()", "CyWeiboManager.onLoginFailed(Auth exception : denied)"), NativeRecord.calls());
    }
}
