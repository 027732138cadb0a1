/*
 * Keeps two HashMaps keyed by SKU; adding an entry for a SKU already present replaces it, so there
 * is at most one details object and one purchase per SKU.
 */
package org.lorvanix.StoreLib.Store.StoreCommon;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's SKU details and the owned purchases, each by SKU.
 */
public class CyIABInventory
{
    private Map<String, CyIABSkuDetails> m_skuDetails = new HashMap<String, CyIABSkuDetails>();
    private Map<String, CyIABPurchase> m_purchases = new HashMap<String, CyIABPurchase>();

    public void addSkuDetails (CyIABSkuDetails skuDetails)
    {
        m_skuDetails.put(skuDetails.getSku(), skuDetails);
    }

    /** Null for a SKU whose details never arrived. */
    public CyIABSkuDetails getSkuDetails (String sku)
    {
        return m_skuDetails.get(sku);
    }

    public void addPurchase (CyIABPurchase purchase)
    {
        m_purchases.put(purchase.getSku(), purchase);
    }

    public void erasePurchase (String sku)
    {
        // Removing a SKU that is absent does nothing.
        m_purchases.remove(sku);
    }
}
