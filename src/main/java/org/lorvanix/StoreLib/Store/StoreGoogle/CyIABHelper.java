/*
 * Holds only the callback type that is told a purchase's outcome.
 */
package org.lorvanix.StoreLib.Store.StoreGoogle;

import org.lorvanix.StoreLib.Store.StoreCommon.CyIABPurchase;

public class CyIABHelper
{
    /** Told how a purchase ended; info is null when it failed. */
    public interface CyOnIABPurchaseFinishedListener
    {
        void onIABPurchaseFinished (CyIABResult result, CyIABPurchase info);
    }
}
