/*
 * Parses one store product JSON record into public fields for SKU, type, localised price,
 * currency, title and description. The constructor does all the parsing, and the getters return
 * the stored fields.
 */
package org.lorvanix.StoreLib.Store.StoreCommon;

import org.json.JSONException;
import org.json.JSONObject;

public class CyIABSkuDetails
{
    public String mDescription;
    public String m_strLocalisedPrice;
    public float m_fLocalisedPriceValue;
    public float m_fPrice;
    public boolean m_bIsConsumable;
    public String m_strCurrencyCode;
    public String m_strCurrencySymbol;
    public String m_strSKU;
    public String mType;
    public String mJson;
    public String mTitle;


    /**
     * Only JSON that cannot be parsed throws; a missing key leaves an empty string or zero
     * instead.
     */
    public CyIABSkuDetails(String jsonSkuDetail) throws JSONException {
        JSONObject object = new JSONObject(jsonSkuDetail);

        mJson = jsonSkuDetail;
        mType = object.optString("type");
        m_strSKU = object.optString("productId");
        m_strLocalisedPrice = object.optString("price");
        // Strip digits, separators and whitespace to leave only the currency symbol
        m_strCurrencySymbol = m_strLocalisedPrice.replaceAll("[0-9., :\\s]", "");
        m_strCurrencyCode = object.optString("price_currency_code");
        // Micros are millionths of the currency unit, so 1990000 becomes 1.99; a missing amount
        // gives 0.
        m_fLocalisedPriceValue = (float)(object.optLong("price_amount_micros")/1000.0/1000.0);
        // This holds the same value as the localised amount; no currency conversion happens here.
        m_fPrice = m_fLocalisedPriceValue;

        // Only type "inapp" counts as consumable; every other type is treated as non-consumable.
        if(mType.compareTo("inapp")==0)
        {
            m_bIsConsumable = true;
        }
        else
        {
            m_bIsConsumable = false;

        }
        mTitle = object.optString("title");
        mDescription = object.optString("description");
    }

    public String getSku() {
        return m_strSKU;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() { return m_strLocalisedPrice; }

    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    @Override
    public String toString() {
        return "IAB SkuDetails:"+mJson;
    }
}
