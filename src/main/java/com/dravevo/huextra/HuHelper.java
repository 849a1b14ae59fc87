/*
 * Builds a product-info request from a price type and a list of product ids. It only sets the two
 * fields and checks neither of them.
 */
package com.dravevo.huextra;

import com.huawei.hms.iap.entity.ProductInfoReq;

import java.util.List;

public class HuHelper {

    /**
     * priceType: 0 consumable, 1 non-consumable, 2 subscription.
     */
    public static ProductInfoReq CreateProductInfoReq(int priceType, List<String> productIds) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIds);
        return req;
    }
}
