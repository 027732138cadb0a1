/*
 * Connects the Amazon Appstore purchasing service to the CyStore layer. The constructor activates
 * the Amazon manager, builds the shared inventory and the purchase-finished callback, and then
 * registers itself so that PurchasingService answers arrive in the on*Response methods. Product
 * data, purchase updates and user data are written into static state: the inventory and the
 * manager's user id. An async run ends with CyStore.onFinishAsyncOperation once both asking flags
 * are clear. Receipts passed to VerifyPurchaseWithOurServer wait in a map keyed by receipt id
 * until OnFinishForConsuming sends them through the shared callback.
 */
package org.lorvanix.StoreLib.Store;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.StoreLib.Store.StoreAmazon.CyAmazonIABManager;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABInventory;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABPurchase;
import org.lorvanix.StoreLib.Store.StoreCommon.CyIABSkuDetails;
import org.lorvanix.StoreLib.Store.StoreGoogle.CyIABHelper;
import org.lorvanix.StoreLib.Store.StoreGoogle.CyIABResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchasing listener for one activity. Most of its state is static, so creating a second observer
 * replaces the manager, the inventory and the callback used by every static member.
 */
public class CyAmazonObserver implements PurchasingListener {

    private static final String TAG = "CyAmazonObserver";
	private Activity mActivity = null;
    private String m_currentUser;
    /**
     * Maps each purchase request id string to itself. The failure branches look it up only to log
     * whether this observer issued the id.
     */
    public Map<String, String> m_requestIds;

    /**
     * Set while a getPurchaseUpdates request is in flight. Together with s_isAskingForSkuDetails,
     * it decides when the async operation is reported finished.
     */
    private static boolean					s_isAskingForItemsUpdate = false;
    private static boolean					s_isAskingForSkuDetails = false;
    /**
     * Stays null until AddItemToGetDetails adds a sku, and ProcessAsyncInitialisation skips the
     * product-data request while it is null.
     */
    private static Set<String>				s_SkusToGetDetails = null;
    private static CyAmazonIABManager		s_AmazonIABManager = null;
    private static CyIABInventory			s_IABPurchaseInventory = null;
	private static CyIABHelper.CyOnIABPurchaseFinishedListener
									s_IABPurchaseFinishedListener = null;
	/**
	 * A finished consumable purchase decrements this count, and CyStore is told the operation
	 * finished only when the count reaches zero. With a count of 2, the first consumed item leaves
	 * 1 and nothing finishes; the second leaves 0 and triggers the finish.
	 */
	public static int						s_IABConsumingItems = 0;		// Number of items pending to be consumed

    /**
     * Purchases parsed from receipts, keyed by receiptId, waiting for OnFinishForConsuming.
     */
    private static HashMap<String, CyIABPurchase> s_purchasesWaitingVerification = new HashMap<String, CyIABPurchase> ();

    public CyAmazonObserver(final Activity activity) {
		mActivity = activity;

		s_AmazonIABManager = new CyAmazonIABManager(mActivity);
		s_AmazonIABManager.activate();
		// The pending-consumption count starts again from zero for each new observer.
		s_IABConsumingItems = 0;

        m_requestIds = new HashMap<String, String>();
		s_IABPurchaseInventory = new CyIABInventory ();

		// Shared completion handler used by OnFinishForConsuming and by the purchase error
		// branches. Every path except an unfinished consumable batch resets
		// CyStore.s_numTransactions and ends the async operation.
		s_IABPurchaseFinishedListener = new CyIABHelper.CyOnIABPurchaseFinishedListener () {
			@Override
			public void onIABPurchaseFinished (CyIABResult result, CyIABPurchase info) {
			 	CyDebug.i (TAG, "IAB Purchase finished: " + result + ", purchase: " + info );
			 	if (result.isFailure()) {
			 		CyDebug.i (TAG, "IAB Error purchasing: " + result );
					// Error branches pass a null purchase, so the sku and order id are sent as
					// empty strings.
					CyStore.onBuyFeatureFailed (info != null ? info.getSku () : "", info != null ? info.getOrderId () : "");
					CyStore.s_numTransactions = 0;
					CyStore.onFinishAsyncOperation (false);

			 	} else {
			 		CyDebug.i (TAG, "IAB Purchase successful." );
			 		CyStore.onBuyFeatureComplete ();
			 		// A consumable is sent to Amazon for consumption and removed from the
			 		// inventory, so it is no longer listed as owned.
			 		if (CyStore.isProductConsumable (info.getSku())) {
						CyDebug.i (TAG, "IAB We need to consume the item in Amazon Store...");
						s_AmazonIABManager.ConsumeItem (info.getAmazonReceipt(), info.getAmazonUserData());
						if (s_IABPurchaseInventory != null)
							s_IABPurchaseInventory.erasePurchase (info.getSku());

						s_IABConsumingItems--;
						if (s_IABConsumingItems == 0) {
							CyDebug.i (TAG, "IAB Items consumed.");
							CyStore.s_numTransactions = 0;
							CyStore.onFinishAsyncOperation (true);
						}
					} else {
						// A purchase that is not consumable stays in the inventory as owned.
						s_IABPurchaseInventory.addPurchase(info);
						CyStore.s_numTransactions = 0;
						CyStore.onFinishAsyncOperation (true);
					}
			 	}
			}
		};

		// Registration comes last, so callbacks only arrive after the manager, inventory and
		// callback exist.
		PurchasingService.registerListener(mActivity, this);
    }

    public void ProcessAsyncInitialisation () {
	    CyDebug.i (TAG, "IAB Amazon Market setup starting...");
	    CyDebug.i (TAG, "s_SkusToGetDetails: " + s_SkusToGetDetails);
		// With no skus queued, no product request is sent and s_isAskingForSkuDetails stays false.
		if (s_SkusToGetDetails != null) {
			s_isAskingForSkuDetails = true;
			PurchasingService.getProductData(s_SkusToGetDetails);
		}
    }

    String getCurrentUser() {
        return m_currentUser;
    }

    public void requestPurchase(final String sku) {
        final RequestId requestId = PurchasingService.purchase(sku);
        CyDebug.d(TAG, "USING AMAZON API [requestId=" + requestId + "]");
        // The request id is stored both as key and as value, so a later lookup returns the id
        // itself, or null if this observer never issued it.
        m_requestIds.put(requestId.toString(), requestId.toString ());
    }	

    void setCurrentUser(final String currentUser) {
        m_currentUser = currentUser;
    }

    /**
     * Skus must be added before ProcessAsyncInitialisation, because that method sends the set as
     * it stands when called.
     */
    public void AddItemToGetDetails (String sku) {
    	if (s_SkusToGetDetails == null)
    		s_SkusToGetDetails = new HashSet<String> ();

	    s_SkusToGetDetails.add(sku);
    }

    /**
     * Returns the localized price string from product data already received. It falls back to "No
     * Price" when there is no inventory or when the sku was unavailable or has not been fetched
     * yet.
     */
    public String GetItemPrice (String sku) {
		if (s_IABPurchaseInventory != null) {
			CyIABSkuDetails skuDetails = s_IABPurchaseInventory.getSkuDetails (sku);
			if (skuDetails != null) {
				return skuDetails.getPrice ();
			}
		}

    	return "No Price";
    }

    public CyIABInventory GetIABInventory () { return s_IABPurchaseInventory; }

    /**
     * Parses the receipt text as JSON to read receiptId and sku. If parsing fails, nothing is
     * recorded and CyStore is not notified.
     */
    public static void VerifyPurchaseWithOurServer (Receipt receipt, UserData userData) {
        String receiptStr = receipt.toString();
	    String userID = userData.getUserId();
        CyDebug.i (TAG, "Amazon Purchase SUCCESSFUL receipt: " + receiptStr + "   userID: " + userID);

		// Get a JSon object with the order info.
        try {
			JSONObject jso = new JSONObject(receiptStr);
			String orderID = jso.getString("receiptId");
			String productID = jso.getString("sku");
			CyDebug.i (TAG, "orderID: " + orderID );

			// A receipt id that is already pending is ignored. A receipt that arrives again, for
			// example in purchase updates, therefore produces only one pending transaction in
			// CyStore.
			if (s_purchasesWaitingVerification.containsKey (orderID) == false) {
				CyIABPurchase pendingPurchase = new CyIABPurchase (receiptStr, userID);
				pendingPurchase.setAmazonPurchaseData (receipt, userData);
				s_purchasesWaitingVerification.put (orderID, pendingPurchase);
				
				CyStore.onAddPendingTransaction (orderID, productID, receiptStr, userID);
			}
        } catch (JSONException e) {
			
		}
    }

	/**
	 * Completes a pending purchase with a zero result code. The entry is removed only after the
	 * callback has run, so it is present while the callback executes.
	 */
	public void OnFinishForConsuming (String orderID)
	{
		CyIABPurchase pendingPurchase = s_purchasesWaitingVerification.get (orderID);
		if (s_IABPurchaseFinishedListener != null)
			s_IABPurchaseFinishedListener.onIABPurchaseFinished (new CyIABResult (0, "Success"), pendingPurchase);

		s_purchasesWaitingVerification.remove (orderID);
	}

	/**
	 * Message 4 deactivates the manager. Message 8 reactivates it, asks for user data and starts a
	 * purchase-updates query whose answer ends the async operation. The method always returns
	 * false.
	 */
	public boolean onHandleActivityEvent (int message, final Activity activity, final Intent data, final int requestCode, final int resultCode) 
	{
		switch (message) {
			case 4:
				s_AmazonIABManager.deactivate();
				break;

			case 8:
				s_AmazonIABManager.activate();
				PurchasingService.getUserData();
				s_isAskingForItemsUpdate = true;
				PurchasingService.getPurchaseUpdates (false);
				break;
		}
		return false;
	}

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        CyDebug.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        // Only a successful response fills the inventory. Both failure statuses fall through to
        // the flag check below.
        switch (status) {
            case SUCCESSFUL:
                CyDebug.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

	            final Set<String> unavailableSkus = response.getUnavailableSkus();

                CyDebug.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

                // Iterates over the skus that were requested and not over the response map, so
                // skus listed as unavailable have no entry and are skipped.
                for (String skuToGet : s_SkusToGetDetails) {
					Map<String, Product> mapDetails = response.getProductData ();
					Product product = mapDetails.get (skuToGet);
					// Unavailable SKUs have no product data
					if (product == null)
						continue;
					String price = product.getPrice ();
					// Builds a JSON string in the shape CyIABSkuDetails parses, carrying title,
					// price, product type name, description and sku.
					String skuDetailsJSON = String.format ("{\"title:\":\"%s\",\"price\":\"%s\",\"type\":\"%s\",\"description\":\"%s\",\"productId\":\"%s\"}",
						product.getTitle() ,price, product.getProductType().name(), product.getDescription(), product.getSku());
					CyDebug.i (TAG, "IAB skuDetailsJSON: " + skuDetailsJSON);

					try {
						CyIABSkuDetails itemDetails = new CyIABSkuDetails (skuDetailsJSON);
						s_IABPurchaseInventory.addSkuDetails (itemDetails);

					} catch (JSONException e) {
						CyDebug.i (TAG, "IAB Error JSON exception creating CyIABSkuDetails: " + e) ;
					}
                }

				// After prices arrive, owned purchases are queried. Because this flag is set
				// before the check below, the finish is deferred until onPurchaseUpdatesResponse.
				s_isAskingForItemsUpdate = true;
				PurchasingService.getPurchaseUpdates (false);

                break;

            case FAILED:
            case NOT_SUPPORTED:
                CyDebug.d(TAG, "onProductDataResponse: failed, should retry request");
	            break;
        }

		// When the product request failed, the items flag is normally false, so the async
		// operation finishes here right after the sku flag is cleared.
		if (s_isAskingForSkuDetails) {
		    s_isAskingForSkuDetails = false;
		    		
			if (s_isAskingForItemsUpdate == false)
				CyStore.onFinishAsyncOperation (true);
		}
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        CyDebug.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                final Receipt receit = response.getReceipt();

	            // The manager's user id and marketplace are updated before handleReceipt, so
	            // receipt handling uses the buyer from this response.
	            s_AmazonIABManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());

                CyDebug.d(TAG, "onPurchaseResponse: receipt json:" + receit.toJSON());
                // This will handle the verification, sending the confirmation to Amazon, etc.
                s_AmazonIABManager.handleReceipt(receit, response.getUserData());
                break;

            case ALREADY_PURCHASED:
                CyDebug.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");

				CyDebug.i (TAG, "Amazon Purchase ALREADY_ENTITLED");
				// The result is non-zero and the purchase is null, so the callback goes through
				// its error path with empty sku and order id.
				CyIABResult iabErrorResult = new CyIABResult (1, "IAB returned null purchaseData or dataSignature");
				if (s_IABPurchaseFinishedListener != null) {
					s_IABPurchaseFinishedListener.onIABPurchaseFinished (iabErrorResult, null);
				}

				break;

            case INVALID_SKU:

                CyDebug.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");

                CyDebug.i (TAG, "Amazon Purchase INVALID_SKU");
                CyDebug.i (TAG, "Invalid Sku for request " + m_requestIds.get(requestId));

				// Same error reporting as the case above, with a different result code.
				iabErrorResult = new CyIABResult (4, "IAB returned null purchaseData or dataSignature");
				if (s_IABPurchaseFinishedListener != null) {
					s_IABPurchaseFinishedListener.onIABPurchaseFinished (iabErrorResult, null);
				}
                break;

            case FAILED:
            case NOT_SUPPORTED:
                CyDebug.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");

                CyDebug.i (TAG, "Amazon Purchase FAILED");
                CyDebug.i (TAG, "Failed purchase for request" + m_requestIds.get(requestId));

				// After the callback, the manager is also told which sku failed, using the sku
				// from the response's receipt.
				iabErrorResult = new CyIABResult (6, "IAB returned null purchaseData or dataSignature");
				if (s_IABPurchaseFinishedListener != null) {
					s_IABPurchaseFinishedListener.onIABPurchaseFinished (iabErrorResult, null);
				}
				s_AmazonIABManager.purchaseFailed (response.getReceipt ().getSku ());
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
	    // Cleared first and set again only if another page is requested, so the finish check below
	    // sees whether any query is still running.
	    s_isAskingForItemsUpdate = false;

        CyDebug.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
                + ") userId (" + response.getUserData().getUserId() + ")");

		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:

	            s_AmazonIABManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());

                // Every receipt in this page goes to the manager, which also receives the updated
                // user id and marketplace.
                for (final Receipt receipt : response.getReceipts()) {
	                s_AmazonIABManager.handleReceipt(receipt, response.getUserData());
                }

                // With more pages, the flag stays set and the finish waits for the next response.
                // With two pages, the first page leaves the flag true and only the second page
                // calls onFinishAsyncOperation.
                if (response.hasMore()) {
	                s_isAskingForItemsUpdate = true;
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                CyDebug.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
		
		// Finishes only when neither product data nor purchase updates are still outstanding. A
		// failed updates request also reaches this point and finishes.
		if (s_isAskingForItemsUpdate == false && s_isAskingForSkuDetails == false)
			CyStore.onFinishAsyncOperation (true);
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
	    CyDebug.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: "
			    + response.getRequestStatus() + ")");

		final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
	            CyDebug.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
			            + ", marketplace (" + response.getUserData().getMarketplace() + ") ");

	            s_AmazonIABManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                break;

	        case FAILED:
            case NOT_SUPPORTED:
	            CyDebug.d(TAG,"onUserDataResponse failed, status code is " + status);
                // On failure the manager's user id and marketplace are reset to null.
                s_AmazonIABManager.setAmazonUserId(null, null);
            	break;
        }
    }

}
