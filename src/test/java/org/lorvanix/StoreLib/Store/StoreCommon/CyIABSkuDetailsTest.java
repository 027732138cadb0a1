/*
 * Builds CyIABSkuDetails from SKU JSON and checks what it reads: 1990000 micros gives a price of
 * 1.99, the currency symbol "€" comes from the price text "€1,99", and type inapp marks the item
 * consumable.
 */
package org.lorvanix.StoreLib.Store.StoreCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CyIABSkuDetailsTest
{
    @Test
    public void readsPriceFromMicrosCurrencySymbolAndConsumableForInapp () throws Exception
    {
        CyIABSkuDetails gems = new CyIABSkuDetails("{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"€1,99\",\"price_amount_micros\":1990000}");
        assertEquals(1.99f, gems.m_fPrice, 0f);
        assertEquals("€", gems.m_strCurrencySymbol);
        assertTrue(gems.m_bIsConsumable);
        // A JSON object with only type subs still constructs, and the item is not consumable.
        assertFalse(new CyIABSkuDetails("{\"type\":\"subs\"}").m_bIsConsumable);
    }
}
