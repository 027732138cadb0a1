/*
 * Parses the receipt JSON once, in the constructor; the Amazon receipt and user are attached later
 * with setAmazonPurchaseData and read back as null until then.
 */
package org.lorvanix.StoreLib.Store.StoreCommon;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from the store's receipt JSON: its SKU and order (the receipt's id), and the
 * Amazon receipt and user that consuming it needs.
 */
public class CyIABPurchase
{
    private String m_strSKU;
    private String m_strOrderId;
    private Receipt m_amazonReceipt;
    private UserData m_amazonUserData;

    public CyIABPurchase (String receiptJson, String userId) throws JSONException
    {
        // Malformed JSON throws JSONException out of the constructor.
        JSONObject object = new JSONObject(receiptJson);

        // optString gives "" for a missing key, so a receipt without sku or receiptId yields empty
        // strings, not an error.
        m_strSKU = object.optString("sku");
        m_strOrderId = object.optString("receiptId");
    }

    public String getSku ()
    {
        return m_strSKU;
    }

    public String getOrderId ()
    {
        return m_strOrderId;
    }

    public void setAmazonPurchaseData (Receipt receipt, UserData userData)
    {
        m_amazonReceipt = receipt;
        m_amazonUserData = userData;
    }

    public Receipt getAmazonReceipt ()
    {
        return m_amazonReceipt;
    }

    public UserData getAmazonUserData ()
    {
        return m_amazonUserData;
    }
}
