// Stand-in for the Google Play services SDK (sign-in). The sign-in screen (an activity of the host)
// returns the chosen account as the result Intent's extras "id", "displayName" and "idToken"; the
// account read from it is remembered as the last signed-in one until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn
{
    static GoogleSignInAccount s_lastAccount = null;

    public static GoogleSignInClient getClient (Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient(options);
    }

    /**
     * Kept in memory only, so it is gone when the process ends; Play services keep the last
     * account across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount (Context context)
    {
        return s_lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent (Intent data)
    {
        if (data == null || data.getStringExtra("id") == null)
        {
            return new Task<GoogleSignInAccount>(null, new ApiException("no account in the sign-in result"));
        }
        s_lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"), data.getStringExtra("idToken"));
        return new Task<GoogleSignInAccount>(s_lastAccount, null);
    }
}
