/*
 * The same scenarios as GooglePurchaseTest, run on Huawei (store 1) against IapStore. A purchase
 * does not answer by itself: device() runs HuPurchaseActivity, returns the payment screen's result
 * and asserts that the activity finished. assertBought checks that the last two calls are
 * OnBuyShow and then OnBuyDone for the product.
 */
package com.dravevo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.huawei.hms.iap.IapStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPurchaseTest {
    private final Host host = new Host();
    private Activity activity;
    private YovoPurchase purchase;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.stock();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        purchase = new YovoPurchase(activity, host, 1);
    }

    private void start() {
        purchase.Init();
        purchase.CreateProduct(new String[] {"gold_pack", "gold"}, new String[] {"noads"}, new String[] {"vip"});
        host.calls.clear();
    }

    private void device() {
        // isFinishing() shows that the activity reached one of its finish() paths.
        assertTrue(Host.device(activity).isFinishing());
    }

    private void assertBought(int type, String productId) {
        int size = host.calls.size();
        assertEquals("OnBuyShow|" + type + "|" + productId, host.calls.get(size - 2));
        String done = host.calls.get(size - 1);
        // The order id must be present while the token field is empty. For example,
        // "OnBuyDone|0|gold|<order>||0" matches.
        assertTrue(done, done.matches("OnBuyDone\\|" + type + "\\|" + productId + "\\|[^|]+\\|\\|0"));
    }

    @Test
    public void init() {
        purchase.Init();
        assertEquals(List.of("OnInit|true|false"), host.calls);
    }

    @Test
    public void initFailsWhileTheEnvironmentIsNotReadyAndCanBeRetried() {
        // 60050 makes isEnvReady fail with a retry. After setting it back to 0, the next Init
        // succeeds. The test expects one more Init after that success to report failure with a
        // retry.
        IapStore.envReadyCode = 60050;
        purchase.Init();
        IapStore.envReadyCode = 0;
        purchase.Init();
        purchase.Init();
        assertEquals(List.of("OnInit|false|true", "OnInit|true|false", "OnInit|false|true"), host.calls);
    }

    @Test
    public void createProductOnceThenGetProductInfoInHundredthsAndTheSubscriptionPeriod() {
        purchase.Init();
        host.calls.clear();
        purchase.CreateProduct(new String[] {"gold", "missing"}, new String[0], new String[] {"vip"});
        purchase.GetProductInfo();
        // The same hundredths as on Play (99 and 499), but vip ends with an empty token.
        assertEquals(List.of("OnCreateProductFinish",
                "OnGetProductInfo|0|gold|GOLD|GOLD for the game|99|USD|||",
                "OnGetProductInfo|2|vip|VIP|VIP for the game|499|USD|P1W|P1M|",
                "OnGetProductInfoFinish"), host.calls);
    }

    @Test
    public void buyConsumableReportsTheExactProductAndLeavesNoneOwned() {
        start();
        IapStore.paying = true;
        purchase.BuyConsumable("gold");
        device();
        assertBought(0, "gold");
        purchase.BuyConsumable("gold");
        device();
        assertBought(0, "gold");
        // Four calls means both buys were reported bought, and the second is only possible if the
        // first was consumed.
        assertEquals(4, host.calls.size());
    }

    @Test
    public void buyNonConsumableTwiceFailsAsOwned() {
        start();
        IapStore.paying = true;
        purchase.BuyNonConsumable("noads");
        device();
        assertBought(1, "noads");
        purchase.BuyNonConsumable("noads");
        device();
        // Index 2 is the second attempt's first callback. The test expects it to be this failure,
        // with no OnBuyShow before it.
        assertEquals("OnBuyFailed|60051|product already owned|-98", host.calls.get(2));
    }

    @Test
    public void buySubscription() {
        start();
        IapStore.paying = true;
        purchase.BuySubscription("vip", 0);
        device();
        assertBought(2, "vip");
    }

    @Test
    public void productConsumeClearLetsANonConsumableBeBoughtAgain() {
        start();
        IapStore.paying = true;
        purchase.BuyNonConsumable("noads");
        device();
        purchase.Restore();
        // The Huawei OnBuyDone carries no token, so it is taken from Restore's non-consumable
        // line. Calls 0 to 3 are show, done, and restore for types 0 and 1.
        String token = host.calls.get(3).split("\"PurchaseToken\":\"")[1].split("\"")[0];
        purchase.ProductConsumeClear(token, false);
        purchase.BuyNonConsumable("noads");
        device();
        assertBought(1, "noads");
    }

    @Test
    public void restoreReportsEachTypeWithItsOwnedPurchases() {
        start();
        IapStore.paying = true;
        purchase.BuyNonConsumable("noads");
        device();
        purchase.BuySubscription("vip", 0);
        device();
        host.calls.clear();
        purchase.Restore();
        assertEquals("OnRestore|0|", host.calls.get(0));
        assertTrue(host.calls.get(1).matches("OnRestore\\|1\\|\\[\\{\"ProductId\":\"noads\",\"PurchaseToken\":\"[^\"]+\"}]"));
        assertTrue(host.calls.get(2).matches("OnRestore\\|2\\|\\[\\{\"ProductId\":\"vip\",\"PurchaseToken\":\"[^\"]+\"}]"));
        assertEquals(3, host.calls.size());
    }

    @Test
    public void unpaidAndUnknownBuysFail() {
        start();
        purchase.BuyConsumable("gold");
        device();
        purchase.BuyConsumable("gold_");
        // An unpaid purchase comes back as 60000 with -97. gold_ was never created and fails at
        // once with -99, before any device().
        assertEquals(List.of("OnBuyShow|0|gold", "OnBuyFailed|60000|purchase cancelled|-97", "OnBuyFailed|0|gold_|-99"), host.calls);
    }
}
