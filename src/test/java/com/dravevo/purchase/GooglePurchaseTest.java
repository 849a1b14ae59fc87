/*
 * Robolectric tests of YovoPurchase on Google Play (store 0) against the in-memory BillingStore.
 * Each test resets the static state and stocks the catalogues, then compares the lines that Host
 * recorded. A purchase only answers once the main looper is idled, because launchBillingFlow posts
 * its answer to it. BillingStore.paying decides whether that answer is paid or cancelled. start()
 * runs Init and CreateProduct and then clears the calls, so assertions see only what follows.
 */
package com.dravevo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {
    private final Host host = new Host();
    private YovoPurchase purchase;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.stock();
        // The third argument selects the store: 0 for Google Play here, 1 in HuaweiPurchaseTest.
        purchase = new YovoPurchase(Robolectric.buildActivity(Activity.class).setup().get(), host, 0);
    }

    private void start() {
        purchase.Init();
        // The three arrays are consumables, non-consumables and subscriptions, matching the types
        // that Host.stock gives these ids.
        purchase.CreateProduct(new String[] {"gold_pack", "gold"}, new String[] {"noads"}, new String[] {"vip"});
        host.calls.clear();
    }

    /** Lets the store's purchase screen answer, and returns the purchase token that OnBuyDone reported. */
    private String answer() {
        // Idling runs the answer that launchBillingFlow posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        String done = host.calls.get(host.calls.size() - 1);
        // The expected fields are type, product id, an order id starting "GPA.", a token and state
        // 0. Splitting on "|" puts the token at index 4, after the name, type, id and order.
        assertTrue(done, done.matches("OnBuyDone\\|\\d\\|\\w+\\|GPA\\.[^|]+\\|[^|]+\\|0"));
        return done.split("\\|")[4];
    }

    @Test
    public void init() {
        purchase.Init();
        assertEquals(List.of("OnInit|true|false"), host.calls);
    }

    @Test
    public void initFailsWithTheSetupCode() {
        // The test expects BILLING_UNAVAILABLE to report no retry and ITEM_UNAVAILABLE to report a
        // retry.
        BillingStore.setupCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        purchase.Init();
        BillingStore.setupCode = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        purchase.Init();
        assertEquals(List.of("OnInit|false|false", "OnInit|false|true"), host.calls);
    }

    @Test
    public void createProductOnceThenGetProductInfoInHundredthsAndTheRecurringPhase() {
        purchase.Init();
        host.calls.clear();
        // "missing" is not in the catalogue, so it gets no line. Prices come in hundredths: 990000
        // micros gives 99, and 4990000 gives 499.
        purchase.CreateProduct(new String[] {"gold", "missing"}, new String[0], new String[] {"vip"});
        purchase.GetProductInfo();
        // vip carries its free week P1W, its period P1M and the offer token "offer-1". gold leaves
        // those three fields empty.
        assertEquals(List.of("OnCreateProductFinish",
                "OnGetProductInfo|0|gold|GOLD|GOLD for the game|99|USD|||",
                "OnGetProductInfo|2|vip|VIP|VIP for the game|499|USD|P1W|P1M|offer-1",
                "OnGetProductInfoFinish"), host.calls);
    }

    @Test
    public void buyConsumableReportsTheExactProductAndConsumesIt() {
        start();
        BillingStore.paying = true;
        purchase.BuyConsumable("gold");
        answer();
        assertEquals("OnBuyShow|0|gold", host.calls.get(0));
        assertTrue(host.calls.get(1).startsWith("OnBuyDone|0|gold|"));
        // A second gold purchase can only succeed if the first was consumed. Four calls means show
        // and done for each of the two buys.
        purchase.BuyConsumable("gold");
        answer();
        assertEquals(4, host.calls.size());
    }

    @Test
    public void buyNonConsumableTwiceIsAlreadyOwned() {
        start();
        BillingStore.paying = true;
        purchase.BuyNonConsumable("noads");
        answer();
        // The store answers ITEM_ALREADY_OWNED, which the test expects to come back as
        // OnBuyAlready.
        purchase.BuyNonConsumable("noads");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OnBuyShow|1|noads", host.calls.get(0));
        assertTrue(host.calls.get(1).startsWith("OnBuyDone|1|noads|"));
        assertEquals(List.of("OnBuyShow|1|noads", "OnBuyAlready|1|noads"), host.calls.subList(2, 4));
    }

    @Test
    public void buySubscription() {
        start();
        BillingStore.paying = true;
        purchase.BuySubscription("vip", 0);
        answer();
        assertEquals("OnBuyShow|2|vip", host.calls.get(0));
        assertTrue(host.calls.get(1).startsWith("OnBuyDone|2|vip|"));
    }

    @Test
    public void productConsumeClearLetsANonConsumableBeBoughtAgain() {
        start();
        BillingStore.paying = true;
        purchase.BuyNonConsumable("noads");
        // The token reported by the first purchase is cleared. The second answer() then requires
        // OnBuyDone rather than OnBuyAlready.
        purchase.ProductConsumeClear(answer(), false);
        purchase.BuyNonConsumable("noads");
        answer();
    }

    @Test
    public void restoreReportsEachTypeWithItsOwnedPurchases() {
        start();
        BillingStore.paying = true;
        purchase.BuyNonConsumable("noads");
        String noads = answer();
        purchase.BuySubscription("vip", 0);
        String vip = answer();
        host.calls.clear();
        purchase.Restore();
        // Consumables list nothing because none is owned. Each other type lists its product and
        // the token that its purchase reported.
        assertEquals(List.of("OnRestore|0|",
                "OnRestore|1|[{\"ProductId\":\"noads\",\"PurchaseToken\":\"" + noads + "\"}]",
                "OnRestore|2|[{\"ProductId\":\"vip\",\"PurchaseToken\":\"" + vip + "\"}]"), host.calls);
    }

    @Test
    public void unpaidAndUnknownBuysFail() {
        start();
        // With paying left false, the answer is USER_CANCELED (1). gold_ was never created, and
        // the test expects -99 at once, with no OnBuyShow and no idling.
        purchase.BuyConsumable("gold");
        shadowOf(Looper.getMainLooper()).idle();
        purchase.BuyConsumable("gold_");
        assertEquals(List.of("OnBuyShow|0|gold", "OnBuyFailed|0|gold|1", "OnBuyFailed|0|gold_|-99"), host.calls);
    }
}
