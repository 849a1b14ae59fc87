package com.dravevo.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, under Robolectric: mvn -q test -Dtest=PurchaseExample -Dstore=0 (Google Play)
 * or -Dstore=1 (Huawei). It prints each callback that the host hears, with its values. It never
 * sets the store to pay, so its purchases come back cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {
    private final Host host = new Host();
    /**
     * Without -Dstore, the run uses Google Play.
     */
    private final int store = Integer.parseInt(System.getProperty("store", "0"));
    private Activity activity;

    private void print(String job) {
        System.out.println(job + ":");
        for (String call : host.calls) {
            System.out.println("  " + call);
        }
        host.calls.clear();
    }

    /** The store's purchase screen answers: on Google Play through the main looper, on Huawei through the bridge's activity. */
    private void answer() {
        if (store == 0) {
            // Google Play's answer waits on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            // Huawei's answer needs the bridge's activity to be run and given its result.
            Host.device(activity);
        }
    }

    @Test
    public void run() throws Exception {
        // Statics from an earlier run in the same JVM are cleared before stocking.
        Host.reset();
        Host.stock();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YovoPurchase purchase = new YovoPurchase(activity, host, store);

        purchase.Init();
        print("Init");
        purchase.CreateProduct(new String[] {"gold"}, new String[] {"noads"}, new String[] {"vip"});
        print("CreateProduct");
        purchase.GetProductInfo();
        print("GetProductInfo");
        purchase.BuyConsumable("gold");
        answer();
        print("BuyConsumable gold");
        purchase.BuyNonConsumable("noads");
        answer();
        print("BuyNonConsumable noads");
        purchase.BuySubscription("vip", 0);
        answer();
        print("BuySubscription vip");
        purchase.Restore();
        print("Restore");
        // Nothing was paid, so there is no purchase token to clear: the store answers that it owns none.
        purchase.ProductConsumeClear("no-token", false);
        print("ProductConsumeClear");
    }
}
