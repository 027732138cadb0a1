// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a signed-in user's token.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken
{
    private String m_uid = "";
    private String m_token = "";
    private String m_refreshToken = "";
    private long m_expiresTime;

    public Oauth2AccessToken ()
    {
    }

    /** expiresTime: the time it expires, in milliseconds since the epoch. */
    public Oauth2AccessToken (String uid, String token, String refreshToken, long expiresTime)
    {
        m_uid = uid;
        m_token = token;
        m_refreshToken = refreshToken;
        m_expiresTime = expiresTime;
    }

    public boolean isSessionValid ()
    {
        return m_token != null && !m_token.isEmpty() && System.currentTimeMillis() < m_expiresTime;
    }

    public String getUid ()
    {
        return m_uid;
    }

    public String getToken ()
    {
        return m_token;
    }

    public String getRefreshToken ()
    {
        return m_refreshToken;
    }

    public long getExpiresTime ()
    {
        return m_expiresTime;
    }
}
