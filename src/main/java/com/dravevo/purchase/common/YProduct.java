/*
 * Holds one store product's display data and price in a store-neutral form. It is built either
 * from a Huawei ProductInfo in the constructor or from a Google ProductDetails through
 * SetProductGoogle. Both paths keep the native store object so purchase code can reach it, and
 * both apply the same price scaling before GetMicrosPrice reads the value. Both constructors first
 * set every string to "" and the price to 0.
 */
package com.dravevo.purchase.common;

import com.android.billingclient.api.ProductDetails;
import com.huawei.hms.iap.entity.ProductInfo;
import com.yovoads.yovoplugin.core.Stat;

public class YProduct {

    private String m_idProduct;
    private String m_title;
    private String m_description;
    /**
     * After either fill path this holds the price divided by 10000 whenever it was above 9999, so
     * in that case GetMicrosPrice does not return the store's raw amount.
     */
    private Long m_microsPrice;
    private String m_microsCode;
    private String m_freeTrialPeriod;
    private String m_subscriptionPeriod;
    /**
     * Set only from a Google subscription offer token, so Huawei products keep "".
     */
    private String m_token;

    private ProductDetails m_productDetailsGoogle;
    private ProductInfo m_productInfoHuawei;

    public YProduct() {
        m_idProduct = "";
        m_title = "";
        m_description = "";
        m_microsPrice = 0L;
        m_microsCode = "";
        m_freeTrialPeriod = "";
        m_subscriptionPeriod = "";
        m_token = "";
        m_productDetailsGoogle = null;
        m_productInfoHuawei = null;
    }

    /**
     * Huawei products take the same price conversion as SetProductGoogle.
     */
    public YProduct(ProductInfo productInfo) {
        m_idProduct = "";
        m_title = "";
        m_description = "";
        m_microsPrice = 0L;
        m_microsCode = "";
        m_freeTrialPeriod = "";
        m_subscriptionPeriod = "";
        m_token = "";
        m_productDetailsGoogle = null;
        m_productInfoHuawei = null;

        m_productInfoHuawei = productInfo;

        m_idProduct = m_productInfoHuawei.getProductId();
        m_title = m_productInfoHuawei.getProductName();
        m_description = m_productInfoHuawei.getProductDesc();
        m_microsPrice = m_productInfoHuawei.getMicrosPrice();
        m_microsCode = m_productInfoHuawei.getCurrency();
        // The trial period follows the same null-to-"" rule as the subscription period below.
        m_freeTrialPeriod = m_productInfoHuawei.getSubFreeTrialPeriod() == null ? "" : m_productInfoHuawei.getSubFreeTrialPeriod();
        // The subscription period comes from getSubPeriod, and nulls become "".
        m_subscriptionPeriod = m_productInfoHuawei.getSubPeriod() != null ? m_productInfoHuawei.getSubPeriod() : "";
        // Divides by 10000 with integer truncation when the price is above 9999. For example,
        // 990000 becomes 99 and 1234567 becomes 123, while 5000 stays 5000.
        m_microsPrice = m_microsPrice > 9999L ? m_microsPrice / 10000L : m_microsPrice;
    }

    public String GetIdProduct() {
        return m_idProduct;
    }

    public String GetTitle() {
        return m_title;
    }

    public String GetDescription() {
        return m_description;
    }

    public Long GetMicrosPrice() {
        return m_microsPrice;
    }

    public String GetMicrosCode() {
        return m_microsCode;
    }

    public String GetFreeTrialPeriod() {
        return m_freeTrialPeriod;
    }

    public String GetSubscriptionPeriod() {
        return m_subscriptionPeriod;
    }

    public String GetToken() {
        return m_token;
    }

    public ProductDetails GetProductGoogle() {
        return m_productDetailsGoogle;
    }

    public ProductInfo GetProductHuawei() {
        return m_productInfoHuawei;
    }

    /**
     * Overwrites fields in place and returns this so calls can be chained. typeProduct 0 or 1
     * reads the one-time offer, 2 reads the first subscription offer: its first phase for the
     * free trial period, its last (recurring) phase for the price and the subscription period.
     */
    public YProduct SetProductGoogle(ProductDetails productDetails, int typeProduct) {
        // Keeps the ProductDetails for GetProductGoogle and leaves m_productInfoHuawei as it was.
        m_productDetailsGoogle = productDetails;

        m_idProduct = m_productDetailsGoogle.getProductId();
        m_title = m_productDetailsGoogle.getTitle();
        m_description = m_productDetailsGoogle.getDescription();

        // Any typeProduct other than 0 to 2 updates only the id, title and description before the
        // scaling below.
        switch (typeProduct) {
            case 0:
            case 1:
                // Types 0 and 1 read the one-time offer, and this branch has no catch, so an
                // exception thrown here reaches the caller.
                m_microsCode = m_productDetailsGoogle.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                m_microsPrice = m_productDetailsGoogle.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                break;
            case 2:
                try {
                    // Uses only offer 0. Example: phases [P1W trial, P1M at 4990000] give last 1,
                    // a trial period of P1W, a price of 4990000 (scaled to 499 below) and a period
                    // of P1M. With a single phase, first and last are the same phase, so the trial
                    // period equals the billing period.
                    int last = m_productDetailsGoogle.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() - 1;
                    m_freeTrialPeriod = m_productDetailsGoogle.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod();
                    m_microsPrice = m_productDetailsGoogle.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(last).getPriceAmountMicros();
                    m_microsCode = m_productDetailsGoogle.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(last).getPriceCurrencyCode();
                    m_subscriptionPeriod = m_productDetailsGoogle.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(last).getBillingPeriod();
                    m_token = m_productDetailsGoogle.getSubscriptionOfferDetails().get(0).getOfferToken();
                } catch (Exception e) {
                    Stat.PrintLog(getClass().getName(), "YProduct:", e.getMessage());
                }
                break;
        }

        m_microsPrice = m_microsPrice > 9999L ? m_microsPrice / 10000L : m_microsPrice;

        return this;
    }
}
