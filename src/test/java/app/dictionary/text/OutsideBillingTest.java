/*
 * Runs BillingManager against the real billing library on Robolectric, where no store is
 * installed. Connection and queries therefore end without a response code, and every product flag
 * stays off. A purchase comes only from a PURCHASES_UPDATED broadcast built by the test.
 * BillingManager reports the response code to billingCallback, records owned SKUs and keeps one
 * boolean per product in the facade's preferences file. Its state is static, so each test connects
 * in @Before, then disconnects and clears ownedSkus in @After.
 */
package app.dictionary.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * J49's billing side with the real billing library, which finds no Play Store here. A purchase is
 * set only by the test itself: it sends the purchase broadcast the store would send.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideBillingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every value billingCallback receives, in arrival order.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void connect() {
        assertTrue(App.isNetworkAvailable(app));
        BillingManager.disconnect(); // a client left by an earlier test class listens to an old app
        // The callback is set before connect, so any reply during connection is collected too.
        BillingManager.billingCallback = answers::add;
        BillingManager.connect();
    }

    @After
    public void disconnect() {
        BillingManager.disconnect();
        BillingManager.ownedSkus.clear();
    }

    private SharedPreferences purchases() {
        // Mode 0 is MODE_PRIVATE. This is the file holding the product flags the manager sets.
        return app.getSharedPreferences(DictionaryFacade.prefsFileName, 0);
    }

    private void storeSendsPurchase(String sku, int purchaseState) {
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        // Response code 0 is OK.
        update.putExtra("RESPONSE_CODE", 0);
        // The purchase JSON carries productId, purchaseState and purchaseToken. State 0 is
        // purchased and 4 is pending.
        update.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"o-" + sku + "\",\"productId\":\"" + sku
                + "\",\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"token-" + sku
                + "\",\"acknowledged\":false}");
        update.putExtra("INAPP_DATA_SIGNATURE", "signature");
        app.sendBroadcast(update);
        // The broadcast is delivered on the main looper, so the looper is run before the test
        // reads any results.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectionEndsUnpaidOnThisHost() {
        List<Integer> results = new ArrayList<>();
        BillingManager.purchaseCallback = new BillingManager.PurchaseCallback() {
            @Override public void onPurchaseUpdate(Integer responseCode) { }
            @Override public void onQuerySkuDetailsResult(Integer responseCode) { results.add(responseCode); }
            @Override public void onQueryPurchasesResult(Integer responseCode) { results.add(responseCode); }
        };
        BillingManager.queryPurchases();
        BillingManager.querySkuDetails();

        // Each query called back exactly once before returning, and both got a null code.
        assertEquals(2, results.size());
        assertNull(results.get(0));
        assertNull(results.get(1));
        // No product flag is set when no purchase came in.
        for (String sku : BillingManager.getProductIds()) {
            assertFalse(sku, purchases().getBoolean(sku, false));
        }
    }

    @Test
    public void purchaseSetByTheTestUnlocksItsFlag() {
        storeSendsPurchase("hsk", 0);

        // The first callback value is response code 0. Only hsk is unlocked, and no_ads stays off.
        assertEquals(0, answers.get(0));
        assertTrue(purchases().getBoolean("hsk", false));
        assertFalse(purchases().getBoolean("no_ads", false));
    }

    @Test
    public void unlockAllUnlocksEveryFlag() {
        storeSendsPurchase("unlock_all", 0);

        // unlock_all sets the flag of every product id, not only its own.
        for (String sku : BillingManager.getProductIds()) {
            assertTrue(sku, purchases().getBoolean(sku, false));
        }
    }

    @Test
    public void pendingPurchaseUnlocksNothingYet() {
        storeSendsPurchase("vocab", 4);

        // A pending purchase counts the SKU as owned, but its flag stays off until the purchase
        // completes.
        assertTrue(BillingManager.ownedSkus.contains("vocab"));
        assertFalse(purchases().getBoolean("vocab", false));
    }
}
