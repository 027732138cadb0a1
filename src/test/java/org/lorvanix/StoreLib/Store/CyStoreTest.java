/*
 * Runs CyStore against the Amazon purchasing service, with the market provider switched to Amazon.
 * Setup declares a consumable, an entitlement and a user before the game activity and the store
 * start. Store replies are delivered on the main looper, so idle runs the looper and returns, then
 * clears, the callbacks recorded meanwhile. A purchase shows up as a pending-transaction callback
 * whose order id must equal the receipt id in its receipt, and the game completes it with
 * OnFinishForConsuming. Teardown unregisters the store and sets the provider back to Google Play.
 */
package org.lorvanix.StoreLib.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;

import host.NativeRecord;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CyStoreTest
{
    private static final String DONE = "CyStore.onFinishAsyncOperation(true)";
    private static final String COMPLETE = "CyStore.onBuyFeatureComplete()";
    private final CyStore m_store = new CyStore();
    private ActivityController<CyUnityActivity> m_game;

    @Before
    public void start ()
    {
        CyConstants.MARKET_PROVIDER = CyConstants.MarketProvider.MARKET_AMAZON;
        PurchasingService.declareProduct("gems", ProductType.CONSUMABLE, "$0.99", "Gems", "A pouch");
        PurchasingService.declareProduct("sword", ProductType.ENTITLED, "$4.99", "Sword", "A blade");
        PurchasingService.declareUser("player", "US");
        m_game = Robolectric.buildActivity(CyUnityActivity.class).setup();
        m_store.Initialise();
        // Drops the calls made during Initialise, so each test sees only its own.
        NativeRecord.clear();
    }

    @After
    public void stop ()
    {
        CyUnityActivity.UnregisterEventsListener(m_store);
        CyConstants.MARKET_PROVIDER = CyConstants.MarketProvider.MARKET_GOOGLE_PLAY;
    }

    private static List<String> idle ()
    {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = NativeRecord.calls();
        NativeRecord.clear();
        return calls;
    }

    /** The order of a pending transaction of sku, whose receipt is the store's for that order. */
    private static String order (String call, String sku)
    {
        // For example, "CyStore.onAddPendingTransaction(r1, gems, {…"receiptId":"r1"…}, player)"
        // returns r1; the user must be player, and the order id must reappear as the receipt id.
        Matcher m = Pattern.compile("CyStore\\.onAddPendingTransaction\\((\\S+), " + sku + ", (\\{.*\\}), player\\)").matcher(call);
        assertTrue(call, m.matches() && m.group(2).contains("\"receiptId\":\"" + m.group(1) + "\""));
        return m.group(1);
    }

    private String buy (String sku)
    {
        // The sku is marked paid before the request; without this the purchase fails, as
        // anUnpaidPurchaseIsReportedFailed shows.
        PurchasingService.pay(sku);
        m_store.requestPurchase(sku);
        List<String> calls = idle();
        // Exactly one callback, the pending transaction: nothing completes until the game finishes
        // the order.
        assertEquals(1, calls.size());
        return order(calls.get(0), sku);
    }

    @Test
    public void detailsGiveThePricesOnceThePurchaseUpdatesAreBack ()
    {
        m_store.AddItemToGetDetails("gems");
        m_store.AddItemToGetDetails("sword");
        m_store.AddItemToGetDetails("ghost");
        m_store.ProcessAsyncInitialisation();
        // A single looper task produces no callback; only a full idle reports the finish.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(List.of(), NativeRecord.calls());
        assertEquals(List.of(DONE), idle());
        assertEquals("$0.99", m_store.GetItemPrice("gems"));
        assertEquals("$4.99", m_store.GetItemPrice("sword"));
        // "ghost" was never declared, so GetItemPrice answers "No Price".
        assertEquals("No Price", m_store.GetItemPrice("ghost"));
    }

    @Test
    public void anUnpaidPurchaseIsReportedFailed ()
    {
        m_store.requestPurchase("gems");
        // The request counts as open until its failure is delivered, then the count drops back to
        // 0.
        assertEquals(1, CyStore.s_numTransactions);
        assertEquals(List.of("CyStore.onBuyFeatureFailed(, )", "CyStore.onFinishAsyncOperation(false)"), idle());
        assertEquals(0, CyStore.s_numTransactions);
    }

    @Test
    public void aPaidConsumableIsFulfilledOnceTheGameFinishesIt ()
    {
        m_store.AddItemToGetDetails("gems");
        m_store.ProcessAsyncInitialisation();
        idle();
        m_store.OnFinishForConsuming(buy("gems"));
        assertEquals(List.of(COMPLETE, DONE), idle());
        // Fulfilled at the store: the purchase updates list it no more
        m_store.ProcessAsyncInitialisation();
        assertEquals(List.of(DONE), idle());
    }

    @Test
    public void aConsumablePaidWhileTheGameWasPausedFinishesAndSoDoesTheNext ()
    {
        m_store.AddItemToGetDetails("gems");
        m_store.ProcessAsyncInitialisation();
        idle();
        PurchasingService.pay("gems");
        m_store.requestPurchase("gems");
        // The pause and resume while the purchase is pending still deliver the pending transaction
        // first; the resume adds only a successful finish.
        m_game.pause().resume();
        List<String> calls = idle();
        String order = order(calls.get(0), "gems");
        assertEquals(List.of(DONE), calls.subList(1, calls.size()));
        m_store.OnFinishForConsuming(order);
        assertEquals(List.of(COMPLETE, DONE), idle());

        // A purchase after that completes the same way.
        m_store.OnFinishForConsuming(buy("gems"));
        assertEquals(List.of(COMPLETE, DONE), idle());
    }

    @Test
    public void resumeAsksForTheUserAndThePurchasesAgain ()
    {
        String order = buy("sword");
        m_store.OnFinishForConsuming(order);
        assertEquals(List.of(COMPLETE, DONE), idle());

        m_game.pause().resume();
        List<String> calls = idle();
        // The entitlement is listed again on resume with the same order id, although the game
        // already finished it.
        assertEquals(order, order(calls.get(0), "sword"));
        assertEquals(List.of(DONE), calls.subList(1, calls.size()));
        // The observer logs the user id it gets back while handling the resume.
        assertTrue(ShadowLog.getLogsForTag("CyAmazonObserver").stream().anyMatch(log -> log.msg.startsWith("onUserDataResponse: get user id (player")));

        // A cancelled entitlement is dropped
        PurchasingService.cancel("sword");
        // Once the entitlement is cancelled, the next resume reports only the finish.
        m_game.pause().resume();
        assertEquals(List.of(DONE), idle());
    }
}
