// Stand-in for the Google Play services SDK (sign-in).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient
{
    private final GoogleSignInOptions m_options;

    GoogleSignInClient (GoogleSignInOptions options)
    {
        m_options = options;
    }

    /** The sign-in screen, told the server client id that the id token is for. */
    public Intent getSignInIntent ()
    {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", m_options.m_serverClientId);
    }

    public Task<GoogleSignInAccount> silentSignIn ()
    {
        if (GoogleSignIn.s_lastAccount == null)
        {
            return new Task<GoogleSignInAccount>(null, new ApiException("no remembered account"));
        }
        return new Task<GoogleSignInAccount>(GoogleSignIn.s_lastAccount, null);
    }

    public Task<Void> signOut ()
    {
        GoogleSignIn.s_lastAccount = null;
        return new Task<Void>(null, null);
    }
}
