// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap): only what the project calls.
package com.amazon.device.iap.model;

public final class UserData
{
    private final String m_userId;
    private final String m_marketplace;

    public UserData (String userId, String marketplace)
    {
        m_userId = userId;
        m_marketplace = marketplace;
    }

    public String getUserId ()
    {
        return m_userId;
    }

    public String getMarketplace ()
    {
        return m_marketplace;
    }
}
