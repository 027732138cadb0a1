/*
 * Robolectric replaces the static native callbacks of CyStore with these bodies. Purchase and
 * transaction results are recorded through NativeRecord with their arguments in declared order.
 */
package host;

import org.lorvanix.StoreLib.Store.CyStore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CyStore.class)
public class ShadowCyStore
{
    @Implementation protected static void onNativeInit (Class<?> c) { NativeRecord.add("CyStore", "onNativeInit", c); }
    @Implementation protected static void onBuyFeatureFailed (String sku, String orderId) { NativeRecord.add("CyStore", "onBuyFeatureFailed", sku, orderId); }
    /**
     * With no arguments the recorded text is "CyStore.onBuyFeatureComplete()".
     */
    @Implementation protected static void onBuyFeatureComplete () { NativeRecord.add("CyStore", "onBuyFeatureComplete"); }
    @Implementation protected static void onFinishAsyncOperation (boolean ok) { NativeRecord.add("CyStore", "onFinishAsyncOperation", ok); }
    @Implementation protected static void onAddPendingTransaction (String orderId, String sku, String receipt, String userId) { NativeRecord.add("CyStore", "onAddPendingTransaction", orderId, sku, receipt, userId); }
}
