// Stand-in for the Weibo SDK (com.sina.weibo.sdk): keeps the app's AuthInfo for the sign-in screen.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk
{
    private static AuthInfo s_authInfo;

    public static void install (Context context, AuthInfo authInfo)
    {
        s_authInfo = authInfo;
    }

    public static AuthInfo getAuthInfo ()
    {
        return s_authInfo;
    }
}
