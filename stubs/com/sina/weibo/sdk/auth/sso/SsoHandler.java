// Stand-in for the Weibo SDK (com.sina.weibo.sdk): starts the Weibo sign-in screen and reads its result.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler
{
    /** The sign-in screen's action, and the request code it is started with. */
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.action.AUTHORIZE";
    public static final int REQUEST_CODE = 0x5EB0;

    private final Activity m_activity;
    private WbAuthListener m_listener;

    public SsoHandler (Activity activity)
    {
        m_activity = activity;
    }

    /** Starts the sign-in screen with the installed app key, redirect address and scope. */
    public void authorize (WbAuthListener listener)
    {
        m_listener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        Intent intent = new Intent(ACTION_AUTHORIZE)
            .putExtra("client_id", info.appKey)
            .putExtra("redirect_uri", info.redirectUrl)
            .putExtra("scope", info.scope);
        m_activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The screen's result: an "error" extra fails; RESULT_OK with uid, access_token, refresh_token
     * and expires_in (seconds) succeeds; anything else is cancelled.
     */
    public void authorizeCallBack (int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE || m_listener == null)
        {
            return;
        }
        String error = data != null ? data.getStringExtra("error") : null;
        if (error != null)
        {
            m_listener.onFailure(new WbConnectErrorMessage(error));
        }
        else if (resultCode == Activity.RESULT_OK && data != null)
        {
            long expiresTime = System.currentTimeMillis() + 1000L * Long.parseLong(data.getStringExtra("expires_in"));
            m_listener.onSuccess(new Oauth2AccessToken(data.getStringExtra("uid"), data.getStringExtra("access_token"),
                data.getStringExtra("refresh_token"), expiresTime));
        }
        else
        {
            m_listener.cancel();
        }
    }
}
