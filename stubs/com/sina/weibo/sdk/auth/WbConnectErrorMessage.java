// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a failed sign-in's message.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage
{
    private final String m_message;

    public WbConnectErrorMessage (String message)
    {
        m_message = message;
    }

    public String getErrorMessage ()
    {
        return m_message;
    }
}
