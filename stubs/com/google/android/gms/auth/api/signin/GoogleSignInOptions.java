// Stand-in for the Google Play services SDK (sign-in): what the sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null);

    final String m_serverClientId;

    private GoogleSignInOptions (String serverClientId)
    {
        m_serverClientId = serverClientId;
    }

    public static final class Builder
    {
        private String m_serverClientId;

        public Builder (GoogleSignInOptions options)
        {
            m_serverClientId = options.m_serverClientId;
        }

        /** The id token is asked for this server's client id. */
        public Builder requestIdToken (String serverClientId)
        {
            m_serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build ()
        {
            return new GoogleSignInOptions(m_serverClientId);
        }
    }
}
