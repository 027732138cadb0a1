/*
 * Forwards every store call to one static CyAmazonObserver. Initialise decides from
 * CyConstants.MARKET_PROVIDER whether that observer exists, so the provider must be set before
 * Initialise runs. Every instance method checks for null, which turns all calls into no-ops on
 * other markets. The observer and s_numTransactions are static, so all CyStore instances share
 * them. Results reach the game through the native methods at the bottom.
 */
package org.lorvanix.StoreLib.Store;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.model.ProductType;

import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABSkuDetails;

/**
 * The store the game drives. On MARKET_AMAZON every call goes to a CyAmazonObserver, which also
 * gets the activity's pause and resume; with no store built the calls do nothing and every price
 * reads "No Price".
 */
public class CyStore implements CyUnityActivity.ActivityEventsListener
{
    //----------------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------------
    /** The logger class name. */
    private static final String TAG = "CyStore";

    /** Purchases requested; the observer sets it back to 0 when one ends. */
    public static int s_numTransactions = 0;

    /**
     * Replaced by each Initialise on MARKET_AMAZON; stays null on any other market.
     */
    private static CyAmazonObserver s_AmazonObserver = null;

    //----------------------------------------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------------------------------------
    /*! Builds the store of the build's market. */
    public void Initialise ()
    {
        CyDebug.i(TAG, "STORE - Initialise");

        // MARKET_GOOGLE_PLAY falls into default, which builds nothing.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_AMAZON:
            {
                // Uses the activity that CyUnityActivity.onCreate published, so Initialise has to
                // follow onCreate.
                s_AmazonObserver = new CyAmazonObserver(CyUnityActivity.s_pGameActivity);
                // 12 is 4 | 8, so only pause and resume reach onHandleActivityEvent; nothing in
                // this class unregisters the instance afterwards.
                CyUnityActivity.RegisterEventsListener(this, 12);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Queues a SKU for the details request of ProcessAsyncInitialisation. */
    public void AddItemToGetDetails (String sku)
    {
        if (s_AmazonObserver != null)
        {
            s_AmazonObserver.AddItemToGetDetails(sku);
        }
    }

    /*! Requests the queued SKUs' details; onFinishAsyncOperation tells when they are in. */
    public void ProcessAsyncInitialisation ()
    {
        if (s_AmazonObserver != null)
        {
            s_AmazonObserver.ProcessAsyncInitialisation();
        }
    }

    /*! Buys a SKU. */
    public void requestPurchase (String sku)
    {
        if (s_AmazonObserver != null)
        {
            // Counted only when a store exists, so with no store the counter stays 0.
            s_numTransactions++;
            s_AmazonObserver.requestPurchase(sku);
        }
    }

    /*! The store's price of a SKU. */
    public String GetItemPrice (String sku)
    {
        if (s_AmazonObserver != null)
        {
            return s_AmazonObserver.GetItemPrice(sku);
        }

        return "No Price";
    }

    /*! Called by the game once our server has verified the order of onAddPendingTransaction. */
    public void OnFinishForConsuming (String orderId)
    {
        if (s_AmazonObserver != null)
        {
            s_AmazonObserver.OnFinishForConsuming(orderId);
        }
    }

    /*! Whether the store's details of the SKU say it is consumable. */
    public static boolean isProductConsumable (String sku)
    {
        // Reads the inventory of the observer that Initialise built for MARKET_AMAZON; a SKU has
        // details only if ProcessAsyncInitialisation fetched them.
        CyIABSkuDetails skuDetails = s_AmazonObserver.GetIABInventory().getSkuDetails(sku);

        // An unknown SKU gives false; otherwise either the flag or a type string equal to the enum
        // name "CONSUMABLE" makes the SKU consumable.
        return skuDetails != null && (skuDetails.m_bIsConsumable || ProductType.CONSUMABLE.name().equals(skuDetails.getType()));
    }

    //----------------------------------------------------------------------------------------------------
    // Events Callbacks
    //----------------------------------------------------------------------------------------------------
    /** Hands pause and resume to the observer. */
    @Override
    public boolean onHandleActivityEvent (int eventId, Activity activity, Object obj, int iParam1, int iParam2)
    {
        // Registered only with mask 12, so events here are pause or resume; their data is null,
        // and casting null to Intent succeeds.
        return s_AmazonObserver.onHandleActivityEvent(eventId, activity, (Intent) obj, iParam1, iParam2);
    }

    //----------------------------------------------------------------------------------------------------
    // Native Methods
    //----------------------------------------------------------------------------------------------------
    public static native void onNativeInit (Class<?> pClass);
    public static native void onBuyFeatureFailed (String sku, String orderId);
    public static native void onBuyFeatureComplete ();
    public static native void onFinishAsyncOperation (boolean bSuccess);
    /**
     * The game answers this with OnFinishForConsuming and the same order id once its server has
     * checked the receipt.
     */
    public static native void onAddPendingTransaction (String orderId, String sku, String receipt, String userId);
}
