// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap): only what the project calls.
package com.amazon.device.iap.model;

import java.util.Map;

import org.json.JSONObject;

public final class Receipt
{
    private final String m_receiptId;
    private final String m_sku;
    private final ProductType m_type;
    /** Set when the purchase is cancelled (PurchasingService.cancel). */
    public boolean m_bCanceled;

    public Receipt (String receiptId, String sku, ProductType type)
    {
        m_receiptId = receiptId;
        m_sku = sku;
        m_type = type;
    }

    public String getReceiptId ()
    {
        return m_receiptId;
    }

    public String getSku ()
    {
        return m_sku;
    }

    public ProductType getProductType ()
    {
        return m_type;
    }

    /**
     * The SDK's Receipt also gives cancel and purchase dates; this stub keeps only a flag.
     */
    public boolean isCanceled ()
    {
        return m_bCanceled;
    }

    public JSONObject toJSON ()
    {
        return new JSONObject(Map.of("receiptId", String.valueOf(m_receiptId), "sku", m_sku, "itemType", m_type.name(), "canceled", m_bCanceled));
    }

    @Override
    public String toString ()
    {
        return toJSON().toString();
    }
}
