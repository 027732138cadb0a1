// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap): only what the project calls.
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

/**
 * This stub keeps no request id, which the SDK's ProductDataResponse gives through getRequestId.
 */
public final class ProductDataResponse
{
    public enum RequestStatus
    {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus m_status;
    private final Map<String, Product> m_products;
    private final Set<String> m_unavailableSkus;

    public ProductDataResponse (RequestStatus status, Map<String, Product> products, Set<String> unavailableSkus)
    {
        m_status = status;
        m_products = products;
        m_unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus ()
    {
        return m_status;
    }

    public Map<String, Product> getProductData ()
    {
        return m_products;
    }

    public Set<String> getUnavailableSkus ()
    {
        return m_unavailableSkus;
    }
}
