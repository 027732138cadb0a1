/*
 * Handles each receipt as follows. A cancelled receipt is dropped. Otherwise a consumable's
 * receipt id is remembered and CyAmazonObserver.s_IABConsumingItems is raised, and the receipt
 * goes to CyAmazonObserver.VerifyPurchaseWithOurServer. Later, ConsumeItem forgets the id and
 * reports fulfilment to the Amazon store.
 */
package org.lorvanix.StoreLib.Store.StoreAmazon;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.HashSet;
import java.util.Set;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.StoreLib.Store.CyAmazonObserver;
import org.lorvanix.StoreLib.Store.CyStore;

/**
 * Handles the receipts the Amazon store sends: each one not cancelled goes to our server's
 * verification, and a consumable is reported fulfilled once the game has consumed it.
 */
public class CyAmazonIABManager
{
    private static final String TAG = "CyAmazonIABManager";

    private boolean m_bIsActive = false;
    private String m_strAmazonUserId = null;
    private String m_strAmazonMarketplace = null;
    /**
     * After ConsumeItem removes an id it is no longer remembered, so a later receipt with that id
     * would raise the counter again.
     */
    private final Set<String> m_consumingReceiptIds = new HashSet<String>();

    public CyAmazonIABManager (Activity activity)
    {
    }

    public void activate ()
    {
        m_bIsActive = true;
    }

    public void deactivate ()
    {
        m_bIsActive = false;
    }

    /** Keeps the store's user and marketplace; null clears them. */
    public void setAmazonUserId (String userId, String marketplace)
    {
        m_strAmazonUserId = userId;
        m_strAmazonMarketplace = marketplace;
    }

    public void handleReceipt (Receipt receipt, UserData userData)
    {
        // Cancelled receipts are neither counted nor sent for verification.
        if (receipt.isCanceled())
        {
            CyDebug.i(TAG, "Cancelled receipt dropped: " + receipt);
            return;
        }

        // Counted once per receipt, also when the purchase updates list it again, and taken off
        // when the game has consumed it (CyAmazonObserver's listener).
        if (CyStore.isProductConsumable(receipt.getSku()) && m_consumingReceiptIds.add(receipt.getReceiptId()))
        {
            // isProductConsumable is checked first, so a non-consumable's id is never stored.
            CyAmazonObserver.s_IABConsumingItems++;
        }

        // Every receipt that reaches this line is sent for verification, consumable or not.
        CyAmazonObserver.VerifyPurchaseWithOurServer(receipt, userData);
    }

    public void ConsumeItem (Receipt receipt, UserData userData)
    {
        m_consumingReceiptIds.remove(receipt.getReceiptId());
        // Tells the Amazon store that the item of this receipt id was delivered.
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }

    public void purchaseFailed (String sku)
    {
        CyDebug.i(TAG, "Purchase failed: " + sku);
    }
}
