/*
 * Plays the host for both test classes by implementing IOnClient and recording each callback as a
 * line in calls. Its static helpers set the scene: reset clears both singletons by reflection and
 * resets the two in-memory stores. stock fills the Play and Huawei catalogues with the same four
 * products. device drives a Huawei purchase through HuPurchaseActivity. Tests call reset and stock
 * before building YovoPurchase.
 */
package com.dravevo.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.dravevo.huextra.HuBridge;
import com.dravevo.huextra.HuPurchaseActivity;
import com.dravevo.purchase.common.IOnClient;
import com.huawei.hms.iap.IapStore;
import com.huawei.hms.iap.entity.ProductInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The host's part: records each IOnClient callback as one line, its name and values joined by "|". */
public class Host implements IOnClient {
    /**
     * Public so that tests read and clear it directly. It holds one line per callback, in order.
     */
    public final List<String> calls = new ArrayList<>();

    private void add(Object... values) {
        // values[0] is the callback name. For example, add("OnInit", true, false) gives
        // "OnInit|true|false"; an empty string leaves an empty field, and null gives "null".
        StringBuilder line = new StringBuilder(String.valueOf(values[0]));
        for (int i = 1; i < values.length; i++) {
            line.append('|').append(values[i]);
        }
        calls.add(line.toString());
    }

    /** Clears what Robolectric keeps within a run: YovoPurchase's singleton, HuBridge and the stores. */
    public static void reset() throws Exception {
        // Both classes must keep a static field named mc_this, or getDeclaredField throws
        // NoSuchFieldException.
        for (Class<?> owner : new Class<?>[] {YovoPurchase.class, HuBridge.class}) {
            Field field = owner.getDeclaredField("mc_this");
            // The fields are private, so they must be made accessible before they can be set.
            // Passing null as the target works because they are static.
            field.setAccessible(true);
            field.set(null, null);
        }
        BillingStore.reset();
        IapStore.reset();
    }

    /**
     * Puts the same products into both stores' catalogues: consumables gold_pack and gold,
     * non-consumable noads, and subscription vip with a free week before its monthly price.
     */
    public static void stock() {
        // Each row holds an id, a type (0, 1 or 2) and a price in micros; 990000 micros appears as
        // 99 in the tests.
        String[][] products = {{"gold_pack", "0", "4990000"}, {"gold", "0", "990000"}, {"noads", "1", "2990000"}, {"vip", "2", "4990000"}};
        for (String[] product : products) {
            String name = product[0].toUpperCase();
            int type = Integer.parseInt(product[1]);
            long micros = Long.parseLong(product[2]);
            // On Play, type 2 becomes "subs" with one offer of two phases, P1W at 0 and then P1M
            // at the full price. Other types become "inapp" with a one-time offer.
            BillingStore.catalogue.add(new ProductDetails(product[0], type == 2 ? "subs" : "inapp", name, name + " for the game",
                    type == 2 ? null : new OneTimePurchaseOfferDetails(micros, "USD"),
                    type == 2 ? List.of(new SubscriptionOfferDetails("offer-1", List.of(new PricingPhase("P1W", 0, "USD"), new PricingPhase("P1M", micros, "USD")))) : null));
            // On Huawei, the price type and micros are set directly. Only subscriptions get a
            // period and a free trial.
            ProductInfo info = new ProductInfo();
            info.setProductId(product[0]);
            info.setPriceType(type);
            info.setProductName(name);
            info.setProductDesc(name + " for the game");
            info.setMicrosPrice(micros);
            info.setCurrency("USD");
            if (type == 2) {
                info.setSubPeriod("P1M");
                info.setSubFreeTrialPeriod("P1W");
            }
            IapStore.catalogue.add(info);
        }
    }

    /**
     * Plays the device's part on Huawei: runs the bridge's activity that the host activity started,
     * and hands the payment screen's Intent back as its result. Returns that activity.
     */
    public static HuPurchaseActivity device(Activity activity) {
        // The next activity started from the host's activity is the intent from
        // HuBridge.StartActivity. setup() runs onCreate, which asks for the purchase intent.
        HuPurchaseActivity buyer = Robolectric.buildActivity(HuPurchaseActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Null when onCreate reported an error before starting the payment screen, which leaves
        // nothing to answer.
        ShadowActivity.IntentForResult screen = shadowOf(buyer).getNextStartedActivityForResult();
        if (screen != null) {
            // The screen's own intent returns as the result data with RESULT_OK, so
            // onActivityResult parses whatever the IapStore put into it.
            shadowOf(buyer).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
        }
        // Returned so that callers can check isFinishing().
        return buyer;
    }

    @Override
    public void OnInit(boolean success, boolean retry) {
        add("OnInit", success, retry);
    }

    @Override
    public void OnCreateProductFinish() {
        add("OnCreateProductFinish");
    }

    @Override
    public void OnGetProductInfoFinish() {
        add("OnGetProductInfoFinish");
    }

    @Override
    public void OnGetProductInfo(int typeProduct, String idProduct, String title, String description, long microsPrice, String microsCode, String freeTrialPeriod, String subscriptionPeriod, String token) {
        add("OnGetProductInfo", typeProduct, idProduct, title, description, microsPrice, microsCode, freeTrialPeriod, subscriptionPeriod, token);
    }

    @Override
    public void OnRestore(int typeProduct, String idProduct) {
        add("OnRestore", typeProduct, idProduct);
    }

    @Override
    public void OnBuyShow(int typeProduct, String idProduct) {
        add("OnBuyShow", typeProduct, idProduct);
    }

    @Override
    public void OnBuyAlready(int typeProduct, String idProduct) {
        add("OnBuyAlready", typeProduct, idProduct);
    }

    @Override
    public void OnBuyDone(int typeProduct, String idProduct, String orderId, String purchaseToken, int purchaseState) {
        add("OnBuyDone", typeProduct, idProduct, orderId, purchaseToken, purchaseState);
    }

    @Override
    public void OnBuyFailed(int purchaseState, String purchaseToken, int reason) {
        add("OnBuyFailed", purchaseState, purchaseToken, reason);
    }
}
