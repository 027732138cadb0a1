// Stand-in for the Google Play services SDK (sign-in): the account chosen on the sign-in screen.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
    private final String m_id;
    private final String m_displayName;
    private final String m_idToken;

    GoogleSignInAccount (String id, String displayName, String idToken)
    {
        m_id = id;
        m_displayName = displayName;
        m_idToken = idToken;
    }

    public String getId ()
    {
        return m_id;
    }

    public String getDisplayName ()
    {
        return m_displayName;
    }

    public String getIdToken ()
    {
        return m_idToken;
    }
}
