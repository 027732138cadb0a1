// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap): only what the project calls.
package com.amazon.device.iap.model;

import java.util.UUID;

/** A fresh id for each request. */
public final class RequestId
{
    private final String m_id = UUID.randomUUID().toString();

    @Override
    public String toString ()
    {
        return m_id;
    }
}
