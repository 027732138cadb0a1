// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap): only what the project calls.
// The console's catalogue and the device's user are declared here (declareProduct, declareUser);
// a purchase answers unpaid (FAILED) unless pay(sku) was called for it. Responses reach the
// registered listener later, on the main thread.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService
{
    private static PurchasingListener s_listener;
    private static final Map<String, Product> s_catalogue = new HashMap<String, Product>();
    private static final List<String> s_paid = new ArrayList<String>();
    private static final List<Receipt> s_receipts = new ArrayList<Receipt>();
    private static UserData s_user = new UserData(null, null);

    public static void declareProduct (String sku, ProductType type, String price, String title, String description)
    {
        s_catalogue.put(sku, new Product(sku, type, price, title, description));
    }

    public static void declareUser (String userId, String marketplace)
    {
        s_user = new UserData(userId, marketplace);
    }

    /** The user pays for the next purchase of sku. */
    public static void pay (String sku)
    {
        s_paid.add(sku);
    }

    /** The user's receipts for sku are cancelled (refunded). */
    public static void cancel (String sku)
    {
        for (Receipt receipt : s_receipts)
        {
            receipt.m_bCanceled |= receipt.getSku().equals(sku);
        }
    }

    public static void registerListener (Context context, PurchasingListener listener)
    {
        s_listener = listener;
    }

    private static void later (Runnable response)
    {
        new Handler(Looper.getMainLooper()).post(response);
    }

    public static RequestId getUserData ()
    {
        RequestId id = new RequestId();
        UserData user = s_user;
        later(() -> s_listener.onUserDataResponse(new UserDataResponse(id, user.getUserId() != null ? UserDataResponse.RequestStatus.SUCCESSFUL : UserDataResponse.RequestStatus.FAILED, user)));
        return id;
    }

    public static RequestId getProductData (Set<String> skus)
    {
        Map<String, Product> products = new HashMap<String, Product>();
        Set<String> unavailable = new HashSet<String>();
        for (String sku : skus)
        {
            if (s_catalogue.containsKey(sku))
            {
                products.put(sku, s_catalogue.get(sku));
            }
            else
            {
                unavailable.add(sku);
            }
        }
        later(() -> s_listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable)));
        return new RequestId();
    }

    public static RequestId purchase (String sku)
    {
        RequestId id = new RequestId();
        UserData user = s_user;
        Product product = s_catalogue.get(sku);
        PurchaseResponse response;
        // When an entitlement is paid for again, this stub answers SUCCESSFUL with a new receipt,
        // where the SDK answers ALREADY_PURCHASED.
        if (product == null)
        {
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.INVALID_SKU, user, null);
        }
        else if (s_paid.remove(sku))
        {
            Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, product.getProductType());
            s_receipts.add(receipt);
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, user, receipt);
        }
        else
        {
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, user, new Receipt(null, sku, product.getProductType()));
        }
        later(() -> s_listener.onPurchaseResponse(response));
        return id;
    }

    /** Lists every receipt of the user's purchases; a consumable's until it is fulfilled. */
    public static RequestId getPurchaseUpdates (boolean reset)
    {
        // Here reset is ignored and every receipt comes back; the SDK returns all receipts only
        // when reset is true, otherwise just those since the last call.
        RequestId id = new RequestId();
        UserData user = s_user;
        List<Receipt> receipts = new ArrayList<Receipt>(s_receipts);
        later(() -> s_listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, receipts)));
        return id;
    }

    public static void notifyFulfillment (String receiptId, FulfillmentResult result)
    {
        // Here any result counts as fulfilled, where the SDK also takes UNAVAILABLE for an item
        // that could not be delivered.
        s_receipts.removeIf(receipt -> receipt.getReceiptId().equals(receiptId) && receipt.getProductType() == ProductType.CONSUMABLE);
    }
}
