/*
 * Connects Weibo single sign-on to native code. Initialise takes the host activity from
 * CyUnityActivity, builds the AuthInfo, installs the SDK, creates the SsoHandler and registers
 * this object for activity-result events. LogIn then starts authorization, and the activity
 * results are passed back to the handler. The handler's listener reports success, cancellation or
 * failure through the native callbacks. Initialise must run before LogIn.
 */
package org.lorvanix.SocialLib.Managers;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.LogUtil;

import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;

public class CyWeiboManager implements CyUnityActivity.ActivityEventsListener
{
    private static final String TAG = "CyWeiboManager";

    public static native void onLoginCompleted(String uid, String accessToken, String refreshToken, long expiresIn);

    public static native void onLoginFailed(String errorMessage);

    public static native void onLoginCancelled();

    public static native void onNativeInit(Class<?> myclass);

    /**
     * These are static, so every instance shares them, and each call to Initialise replaces them.
     */
    private static SsoHandler m_kSsoHandler;
    private static AuthInfo   m_kAuthInfo;
    private static Oauth2AccessToken m_kAccessToken;

    /**
     * The onSuccess callback uses this activity to move its work onto the UI thread.
     */
    private static Activity s_kHostActivity;

    private String m_strAppKey;
    private String m_strRedirectURL;

    public void Initialise(final String _strAppKey, final String _strRedirectURL, final String scope)
    {
        CyDebug.i(TAG, "Weibo Initialise: AppKey: " + _strAppKey + "   RedirectURL: " + _strRedirectURL);
        s_kHostActivity = CyUnityActivity.s_pGameActivity;
        m_strAppKey = _strAppKey;
        m_strRedirectURL = _strRedirectURL;

        // The AuthInfo must exist before WbSdk.install runs and before the SsoHandler is built
        // from the same activity.
        m_kAuthInfo = new AuthInfo(s_kHostActivity.getBaseContext(), m_strAppKey, m_strRedirectURL, scope);
        WbSdk.install(s_kHostActivity, m_kAuthInfo);
        m_kSsoHandler = new SsoHandler(s_kHostActivity);
        LogUtil.sIsLogEnable = CyConstants._DEBUG;
        // 16: activity result events
        CyUnityActivity.RegisterEventsListener(this, 16);
    }

    public void LogIn()
    {
        // If Initialise has not run yet, m_kSsoHandler is null here and this call throws a
        // NullPointerException.
        m_kSsoHandler.authorize(new WbAuthListener());
    }

    public void LogOut(String token)
    {
        // This only swaps the stored token for an empty Oauth2AccessToken, and no native callback
        // fires.
        m_kAccessToken = new Oauth2AccessToken();
    }

    @Override
    public boolean onHandleActivityEvent(int eventType, Activity activity, Object data, int requestCode, int resultCode)
    {
        // Only event type 16 counts as handled and returns true; every other type returns false.
        switch(eventType)
        {
            case 16:
            {
                // This check skips activity results that arrive before Initialise has created the
                // handler.
                if (m_kSsoHandler != null)
                {
                    m_kSsoHandler.authorizeCallBack(requestCode, resultCode, (Intent) data);
                }
                break;
            }

            default:
                return false;
        }

        return true;
    }

    private class WbAuthListener implements com.sina.weibo.sdk.auth.WbAuthListener
    {
        @Override
        public void onSuccess(final Oauth2AccessToken token)
        {
            s_kHostActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    m_kAccessToken = token;
                    // An invalid session sends no native callback at all.
                    if (m_kAccessToken.isSessionValid())
                    {
                        // The expiry time is divided by 1000 before it is passed on, so 7200000
                        // becomes 7200.
                        onLoginCompleted(
                                m_kAccessToken.getUid(),
                                m_kAccessToken.getToken(),
                                m_kAccessToken.getRefreshToken(),
                                m_kAccessToken.getExpiresTime() / 1000L);
                    }
                }
            });
        }

        @Override
        public void cancel()
        {
            // Unlike onSuccess, this and onFailure call native code directly, on whatever thread
            // the SDK uses.
            onLoginCancelled();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage)
        {
            onLoginFailed("Auth exception : " + errorMessage.getErrorMessage());
        }
    }
}
