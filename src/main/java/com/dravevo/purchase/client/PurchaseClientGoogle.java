/*
 * Wraps the Play Billing Library so the shared purchase layer can connect, load products, buy,
 * finish purchases and restore them. Init opens the connection. CreateProduct fills three cached
 * product lists (consumable, non-consumable and subscription) from asynchronous detail queries.
 * The Buy methods look a product up in those lists, record its kind and id, and launch the
 * purchase screen. The purchases-updated listener then hands each result to HandlePurchase, which
 * consumes or acknowledges it. Each outcome is reported to YovoPurchase's client callbacks with a
 * kind code of 0, 1 or 2 for those three lists.
 */
package com.dravevo.purchase.client;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dravevo.purchase.YovoPurchase;
import com.dravevo.purchase.common.YProduct;
import com.yovoads.yovoplugin.channels.Channels;
import com.yovoads.yovoplugin.core.Stat;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the billing-library half of PurchaseClient; kind, product id and product lists live
 * in the parent and are shared with it.
 */
public class PurchaseClientGoogle extends PurchaseClient
{
    //region ===== Fields =====

    public PurchasesUpdatedListener m_purchaseUpdateListener;
    /**
     * One client for the object's whole life; it is built in the constructor, and Init must
     * connect it before any query, purchase, consume or acknowledge call.
     */
    private final BillingClient     m_billingClient;

    //endregion

    //region ===== PurchaseClient =====

    public PurchaseClientGoogle()
    {
        // The listener is built first because the client builder below needs it; it is the single
        // entry point for every purchase-flow result the library sends back.
        this.m_purchaseUpdateListener = new PurchasesUpdatedListener()
        {
            @Override
            public void onPurchasesUpdated(BillingResult _billingResult, List<Purchase> _purchases)
            {
                // A null purchase list is treated like a failure, so each purchase is handed on
                // only when the code is OK and a list is present.
                if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && _purchases != null)
                {
                    for (Purchase id_purchase : _purchases)
                    {
                        HandlePurchase(id_purchase);
                    }
                }
                else
                {
                    // ITEM_ALREADY_OWNED is split off so the client hears OnBuyAlready rather than
                    // a failure. The product reported is whatever the last Buy call stored,
                    // because the library result carries no product here.
                    if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    {
                        // Maps the kind recorded by the last Buy call to the kind code: consumable
                        // gives 0, non-consumable 1, subscription 2. Any other value of
                        // m_productType sends no callback.
                        switch (m_productType)
                        {
                            case ProductType._CONSUMABLE:
                                YovoPurchase._get().mi_onClient.OnBuyAlready(0, m_idProductBuyNow);
                                break;
                            case ProductType._NON_CONSUMABLE:
                                YovoPurchase._get().mi_onClient.OnBuyAlready(1, m_idProductBuyNow);
                                break;
                            case ProductType._SUBSCRIPTION:
                                YovoPurchase._get().mi_onClient.OnBuyAlready(2, m_idProductBuyNow);
                                break;
                        }
                    }
                    else
                    {
                        // Every other non-OK code, including a user cancel, becomes OnBuyFailed
                        // carrying the raw library response code, using the same 0/1/2 mapping as
                        // above.
                        switch (m_productType)
                        {
                            case ProductType._CONSUMABLE:
                                YovoPurchase._get().mi_onClient
                                        .OnBuyFailed(0, m_idProductBuyNow, _billingResult.getResponseCode());
                                break;
                            case ProductType._NON_CONSUMABLE:
                                YovoPurchase._get().mi_onClient
                                        .OnBuyFailed(1, m_idProductBuyNow, _billingResult.getResponseCode());
                                break;
                            case ProductType._SUBSCRIPTION:
                                YovoPurchase._get().mi_onClient
                                        .OnBuyFailed(2, m_idProductBuyNow, _billingResult.getResponseCode());
                                break;
                        }
                    }
                }
            }
        };
        // Needs YovoPurchase's activity to be set before this object is created.
        // enablePendingPurchases lets pending purchases reach the listener; HandlePurchase then
        // reports them as _PENDING.
        this.m_billingClient = BillingClient.newBuilder(YovoPurchase._get().m_activity)
                .setListener(this.m_purchaseUpdateListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Reports readiness through OnInit(connected, retry), where retry comes from GetReTry. The
     * connect callback may arrive later, and a disconnect can call OnInit again at any time after
     * that.
     */
    @Override
    public void Init()
    {
        // Uses the -2 code, for which GetReTry returns false, so the client is told not to retry.
        if (m_billingClient == null)
        {
            m_isBillingConnected = false;
            YovoPurchase._get().mi_onClient.OnInit(m_isBillingConnected, GetReTry(-2));
            Channels._get().CrashError(getClass().getName(),"Init: ", "401","m_billingClient == null");
            return;
        }
        // Asynchronous: the result comes back in one of the two callbacks below, not on return
        // from this call.
        m_billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult _billingResult)
            {
                // On success retry is passed as false outright, since there is nothing to retry.
                if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    m_isBillingConnected = true;
                    YovoPurchase._get().mi_onClient.OnInit(m_isBillingConnected, false);
                }
                else
                {
                    m_isBillingConnected = false;
                    // BILLING_UNAVAILABLE is still reported to the client but is kept out of the
                    // crash log; every other setup failure is logged with its code.
                    if (_billingResult.getResponseCode() != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                    {
                        Channels._get().CrashError(getClass().getName(),"Init: onBillingSetupFinished", "401", "BillingResponseCode = " + _billingResult.getResponseCode());
                    }
                    YovoPurchase._get().mi_onClient.OnInit(m_isBillingConnected, GetReTry(_billingResult.getResponseCode()));
                }
            }

            // A dropped connection clears the flag and calls OnInit with GetReTry(-1). -1 is not
            // in GetReTry's list, so it yields true and the client is told a retry is worth
            // trying.
            @Override
            public void onBillingServiceDisconnected()
            {
                m_isBillingConnected = false;
                YovoPurchase._get().mi_onClient.OnInit(m_isBillingConnected, GetReTry(-1));
            }
        });
    }

    /**
     * Starts three independent loads, one per product kind; the arrays must be non-null, and an
     * empty array skips its query.
     */
    @Override
    public void CreateProduct(String[] _idProductConsumable, String[] _idProductNonConsumable, String[] _idProductSubscription)
    {
        // Each of the three branches below leads to one CreateProductFinish call: straight away
        // for an empty array, or from the Create method's query callback or catch block. The 3 set
        // here matches those three calls. For example, empty consumables, two non-consumables and
        // no subscriptions give one call at once, one from a callback and one more at once.
        m_createProductCount = 3;
        if (_idProductConsumable.length > 0)
        {
            CreateConsumable(_idProductConsumable);
        }
        else
        {
            CreateProductFinish();
        }
        if (_idProductNonConsumable.length > 0)
        {
            CreateNonConsumable(_idProductNonConsumable);
        }
        else
        {
            CreateProductFinish();
        }
        if (_idProductSubscription.length > 0)
        {
            CreateSubscription(_idProductSubscription);
        }
        else
        {
            CreateProductFinish();
        }
    }

    /**
     * Queries details for every consumable id in one request and caches each returned product with
     * kind 0 in ml_productConsumable.
     */
    @Override
    protected void CreateConsumable(String[] _idProductConsumable)
    {
        try
        {
            // Runs the parent's version first, before the query is built.
            super.CreateConsumable(_idProductConsumable);
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

            for (String id_ProductId : _idProductConsumable)
            {
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id_ProductId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                productList.add(product);
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            // The callback runs later on a library thread, so ml_productConsumable fills only
            // after this method has returned.
            m_billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener()
            {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult _billingResult, @NonNull List<ProductDetails> _listProductDetails)
                {
                    // Ids the store does not know are simply absent from the returned list. An
                    // error or an empty list adds nothing but still counts as finished.
                    if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && _listProductDetails.size() > 0)
                    {
                        for (ProductDetails id_productDetails : _listProductDetails)
                        {
                            ml_productConsumable.add(new YProduct().SetProductGoogle(id_productDetails, 0));
                        }
                    }
                    // Called on every response, good or bad, so the finish count set in
                    // CreateProduct always comes down for this kind.
                    CreateProductFinish();
                }
            });
        }
        catch (Exception _exception)
        {
            // If building or sending the query throws, the kind is still counted as finished so
            // the product load does not stall.
            Channels._get().CrashError(getClass().getName(),"CreateConsumable: ", "405", "_exception = " + _exception.getMessage());
            CreateProductFinish();
        }
    }

    /**
     * Same as the consumable path, but cached with kind 1 in ml_productNonConsumable; both kinds
     * are queried as INAPP products.
     */
    @Override
    public void CreateNonConsumable(String[] _idProductNonConsumable)
    {
        try
        {
            super.CreateNonConsumable(_idProductNonConsumable);
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

            for (String id_ProductId : _idProductNonConsumable)
            {
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id_ProductId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                productList.add(product);
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            m_billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener()
            {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult _billingResult, @NonNull List<ProductDetails> _listProductDetails)
                {
                    if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && _listProductDetails.size() > 0)
                    {
                        for (ProductDetails id_productDetails : _listProductDetails)
                        {
                            ml_productNonConsumable.add(new YProduct().SetProductGoogle(id_productDetails, 1));
                        }
                    }
                    CreateProductFinish();
                }
            });
        }
        catch (Exception _exception)
        {
            Channels._get().CrashError(getClass().getName(),"CreateNonConsumable: ", "405", "_exception = " + _exception.getMessage());
            CreateProductFinish();
        }
    }

    /**
     * Same shape again, but queried as SUBS products and cached with kind 2. The offer details
     * kept here are what BuySubscription needs to choose an offer token.
     */
    @Override
    public void CreateSubscription(String[] _idProductSubscription)
    {
        try
        {
            super.CreateSubscription(_idProductSubscription);
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

            for (String id_ProductId : _idProductSubscription)
            {
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id_ProductId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

                productList.add(product);
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            m_billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener()
            {
                @Override
                public void onProductDetailsResponse(BillingResult _billingResult, List<ProductDetails> _listProductDetails)
                {
                    if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && _listProductDetails.size() > 0)
                    {
                        for (ProductDetails productData : _listProductDetails)
                        {
                            ml_productSubscription.add(new YProduct().SetProductGoogle(productData, 2));
                        }
                    }
                    CreateProductFinish();
                }
            });
        }
        catch (Exception _exception)
        {
            Channels._get().CrashError(getClass().getName(),"CreateSubscription: ", "405", "_exception = " + _exception.getMessage());
            CreateProductFinish();
        }
    }

    /**
     * Consumes the given purchase token directly so that consumable can be bought again. The
     * response code is read in the callback, but no client callback is sent.
     */
    @Override
    public void ProductConsumeClear(String _purchaseToken, boolean _developerClear)
    {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(_purchaseToken)
                        .build();

        // The boolean argument takes no part in the consume request built here.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                billingResult.getResponseCode();
            }
        };

        m_billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Runs on the UI thread because launchBillingFlow opens a screen from the activity. The result
     * reaches the client later through m_purchaseUpdateListener.
     */
    @Override
    public void BuyConsumable(final String _idProduct)
    {
        YovoPurchase._get().m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BillingResult billingResult = null;
                // Linear search by product id; only products already loaded by CreateConsumable
                // can be bought. An unknown id leaves billingResult null.
                for (YProduct pro : ml_productConsumable)
                {
                    ProductDetails productData = pro.GetProductGoogle();

                    if (productData.getProductId().equals(_idProduct))
                    {
                        // Kind and id are stored before launching because the purchases-updated
                        // listener and HandlePurchase read them to label the outcome. A later Buy
                        // call overwrites them.
                        m_productType = ProductType._CONSUMABLE;
                        m_idProductBuyNow = _idProduct;

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productData)
                                .build());

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        billingResult = m_billingClient.launchBillingFlow(YovoPurchase._get().m_activity, billingFlowParams);
                        // On a null result the activity's intent is replaced with an empty Intent
                        // and the launch is tried once more. A second null goes to the failure
                        // branch below.
                        if (billingResult == null)
                        {
                            YovoPurchase._get().m_activity.setIntent(new Intent());
                            billingResult = m_billingClient.launchBillingFlow(YovoPurchase._get().m_activity, billingFlowParams);
                        }
                        break;
                    }
                }

                // OnBuyShow fires only when the screen opened with OK. Any other non-null code
                // sends nothing from here. A null result, whether from no matching product or two
                // null launches, is logged and reported as OnBuyFailed with code -99.
                if (billingResult != null)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        YovoPurchase._get().mi_onClient.OnBuyShow(0, _idProduct);
                    }
                }
                else
                {
                    Channels._get().CrashError(getClass().getName(),"BuyConsumable", "403", "_idProduct = " + _idProduct);
                    YovoPurchase._get().mi_onClient.OnBuyFailed(0, _idProduct, -99);
                }
            }
        });
    }

    /**
     * Same flow as BuyConsumable, searching ml_productNonConsumable and reporting with kind 1.
     */
    @Override
    public void BuyNonConsumable(final String _idProduct)
    {
        YovoPurchase._get().m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BillingResult billingResult = null;
                for (YProduct pro : ml_productNonConsumable)
                {
                    ProductDetails productData = pro.GetProductGoogle();

                    if (productData.getProductId().equals(_idProduct))
                    {
                        m_productType = ProductType._NON_CONSUMABLE;
                        m_idProductBuyNow = _idProduct;

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productData)
                                .build());

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        billingResult = m_billingClient.launchBillingFlow(YovoPurchase._get().m_activity, billingFlowParams);
                        if (billingResult == null)
                        {
                            YovoPurchase._get().m_activity.setIntent(new Intent());
                            billingResult = m_billingClient.launchBillingFlow(YovoPurchase._get().m_activity, billingFlowParams);
                        }
                        break;
                    }
                }

                if (billingResult != null)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        YovoPurchase._get().mi_onClient.OnBuyShow(1, _idProduct);
                    }
                }
                else
                {
                    Channels._get().CrashError(getClass().getName(), "BuyNonConsumable", "403", "_idProduct = " + _idProduct);
                    YovoPurchase._get().mi_onClient.OnBuyFailed(1, _idProduct, -99);
                }
            }
        });
    }

    /**
     * Like the other Buy methods, but a subscription must be launched with an offer token. The
     * token is taken from the product's offer list at _selectedOfferIndex.
     */
    @Override
    public void BuySubscription(final String _idProduct, final int _selectedOfferIndex)
    {
        YovoPurchase._get().m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Stat.PrintLog(getClass().getName(), "BuySub:", " size = " + ml_productSubscription.size());
                BillingResult billingResult = null;
                // Matches on YProduct's own id getter rather than on the ProductDetails id used by
                // the other two Buy methods.
                for (YProduct pro : ml_productSubscription)
                {
                    if (pro.GetIdProduct().equals(_idProduct))
                    {
                        m_productType = ProductType._SUBSCRIPTION;
                        m_idProductBuyNow = _idProduct;

                        // The index must lie between 0 and the offer count minus one: for a
                        // product with two offers, 0 picks the first and 1 the second. Any other
                        // value makes the list's get throw on the UI thread.
                        String offerToken = pro.GetProductGoogle().getSubscriptionOfferDetails().get(_selectedOfferIndex).getOfferToken();
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pro.GetProductGoogle()).setOfferToken(offerToken).build());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

                        Stat.PrintLog(getClass().getName(),"BuySubscription:", " = 8");

                        billingResult = m_billingClient.launchBillingFlow(YovoPurchase._get().m_activity, billingFlowParams);
                        if (billingResult == null)
                        {
                            YovoPurchase._get().m_activity.setIntent(new Intent());
                            billingResult = m_billingClient.launchBillingFlow(YovoPurchase._get().m_activity, billingFlowParams);
                        }
                        break;
                    }
                }

                if (billingResult != null)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        YovoPurchase._get().mi_onClient.OnBuyShow(2, _idProduct);
                    }
                }
                else
                {
                    Channels._get().CrashError(getClass().getName(), "BuySubscription", "403", "_idProduct = " + _idProduct);
                    YovoPurchase._get().mi_onClient.OnBuyFailed(2, _idProduct, -99);
                }
            }
        });
    }

    /**
     * Finishes one purchase according to the kind stored by the last Buy call, not the purchase's
     * own type. Only the first product id of a purchase is reported.
     */
    private void HandlePurchase(final Purchase _purchase)
    {
        // Consumables are consumed rather than acknowledged; consuming also finishes the purchase
        // and lets the item be bought again.
        if (m_productType == ProductType._CONSUMABLE)
        {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(_purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener consumeListener = new ConsumeResponseListener()
            {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        YovoPurchase._get().mi_onClient.OnBuyDone(0, _purchase.getProducts().get(0), _purchase.getOrderId(), _purchase.getPurchaseToken(), GetPurchaseState(_purchase.getPurchaseState()));
                    }
                    else
                    {
                        // A failed consume is still reported through OnBuyDone, but with state
                        // _PENDING, so the client does not treat it as completed.
                        Channels._get().CrashError(getClass().getName(),"handlePurchase: _CONSUMABLE: onAcknowledgePurchaseResponse PurchaseState._PURCHASED_TEMP", "411", "billingResult.getResponseCode() = " + billingResult.getResponseCode());
                        YovoPurchase._get().mi_onClient.OnBuyDone(0, _purchase.getProducts().get(0), _purchase.getOrderId(), _purchase.getPurchaseToken(), PurchaseState._PENDING);
                    }
                }
            };
            // Only a PURCHASED purchase is consumed. A pending one, or any other state, is
            // reported at once as _PENDING with no consume call.
            if (_purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                m_billingClient.consumeAsync(consumeParams, consumeListener);
            }
            else
            {
                Channels._get().CrashError(getClass().getName(),"handlePurchase: _CONSUMABLE:", "412", "_purchase.getPurchaseState() = " + _purchase.getPurchaseState());
                YovoPurchase._get().mi_onClient.OnBuyDone(0, _purchase.getProducts().get(0), _purchase.getOrderId(), _purchase.getPurchaseToken(), PurchaseState._PENDING);
            }
        }
        else if (m_productType == ProductType._NON_CONSUMABLE)
        {
            // On a successful acknowledge the purchase's own state is passed through
            // GetPurchaseState; for a PURCHASED purchase that gives _PURCHASED. A failed
            // acknowledge is reported as _PENDING.
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
            {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        YovoPurchase._get().mi_onClient.OnBuyDone(1, _purchase.getProducts().get(0), _purchase.getOrderId(), _purchase.getPurchaseToken(), GetPurchaseState(_purchase.getPurchaseState()));
                    }
                    else
                    {
                        Channels._get().CrashError(getClass().getName(),"handlePurchase: _NON_CONSUMABLE: onAcknowledgePurchaseResponse PurchaseState._PURCHASED_TEMP", "411", "billingResult.getResponseCode() = " + billingResult.getResponseCode());
                        YovoPurchase._get().mi_onClient.OnBuyDone(1, _purchase.getProducts().get(0), _purchase.getOrderId(), _purchase.getPurchaseToken(), PurchaseState._PENDING);
                    }
                }
            };

            // Acknowledging happens only for PURCHASED purchases not yet acknowledged. A purchase
            // that is already acknowledged sends no OnBuyDone from this method.
            if (_purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                if (!_purchase.isAcknowledged())
                {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(_purchase.getPurchaseToken())
                                    .build();

                    m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
            else
            {
                Channels._get().CrashError(getClass().getName(),"handlePurchase: _NON_CONSUMABLE:", "412", "_purchase.getPurchaseState() = " + _purchase.getPurchaseState());
                YovoPurchase._get().mi_onClient.OnBuyDone(1, _purchase.getProducts().get(0), _purchase.getOrderId(), _purchase.getPurchaseToken(), PurchaseState._PENDING);
            }
        }
        else
        {
            // Any kind other than consumable or non-consumable lands here and is reported with
            // kind 2, following the same acknowledge rules as the non-consumable branch.
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
            {

                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        YovoPurchase._get().mi_onClient.OnBuyDone(2, _purchase.getProducts().get(0), _purchase.getOrderId(), _purchase.getPurchaseToken(), GetPurchaseState(_purchase.getPurchaseState()));
                    }
                    else
                    {
                        Channels._get().CrashError(getClass().getName(),"handlePurchase: _SUBSCRIPTION: onAcknowledgePurchaseResponse PurchaseState._PURCHASED_TEMP", "411", "billingResult.getResponseCode() = " + billingResult.getResponseCode());
                        YovoPurchase._get().mi_onClient.OnBuyDone(2, _purchase.getProducts().get(0), _purchase.getOrderId(), _purchase.getPurchaseToken(), PurchaseState._PENDING);
                    }
                }
            };

            if (_purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                if (!_purchase.isAcknowledged())
                {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(_purchase.getPurchaseToken())
                                    .build();

                    m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
            else
            {
                Channels._get().CrashError(getClass().getName(),"handlePurchase: _SUBSCRIPTION:", "412", "_purchase.getPurchaseState() = " + _purchase.getPurchaseState());
                YovoPurchase._get().mi_onClient.OnBuyDone(2, _purchase.getProducts().get(0), _purchase.getOrderId(), _purchase.getPurchaseToken(), PurchaseState._PENDING);
            }
        }
    }

    /**
     * No query is made for consumables; the client always gets kind 0 with an empty string.
     */
    @Override
    protected void RestoreConsumable()
    {
        YovoPurchase._get().mi_onClient.OnRestore(0, "");
    }

    /**
     * Rebuilds the list of owned INAPP purchases and sends it in one OnRestore(1, ...) call. The
     * query covers every owned in-app product, so an unconsumed consumable would also appear.
     */
    @Override
    protected void RestoreNonConsumable()
    {
        // Asynchronous; OnRestore is sent from the callback once, whatever the outcome.
        m_billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult _billingResult, @NonNull List<Purchase> _listPurchase)
                    {
                        String result = "";
                        // On an error, or when nothing is owned, result stays "" and the client
                        // gets an empty string.
                        if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            if (_listPurchase != null && _listPurchase.size() > 0)
                            {
                                for (Purchase id_purchase : _listPurchase)
                                {
                                    // RestoreAddProduct extends the running string one purchase at
                                    // a time. A purchase that throws is logged and skipped, and
                                    // the loop goes on with the next one.
                                    try
                                    {
                                        result = RestoreAddProduct(result, id_purchase.getProducts().get(0), id_purchase.getPurchaseToken());
                                    }
                                    catch (Exception _exception)
                                    {
                                        Channels._get().CrashError(getClass().getName(),"RestoreNonConsumable", "414", _exception.getMessage());
                                    }
                                }
                                // The closing bracket is added only when at least one entry was
                                // written. Zero purchases, or all of them failing, leave an empty
                                // string rather than "]".
                                if (result.length() > 0)
                                {
                                    result += "]";
                                }
                            }
                        }
                        else
                        {
                            // The failure is logged with the library code, but the client is still
                            // called below with an empty result.
                            Channels._get().CrashError(getClass().getName(),"RestoreNonConsumable", "415",
                                    "_billingResult.getResponseCode() = " + _billingResult.getResponseCode());
                        }
                        YovoPurchase._get().mi_onClient.OnRestore(1, result);
                    }
                });
    }

    /**
     * Same as RestoreNonConsumable but for SUBS purchases, reported with kind 2.
     */
    @Override
    protected void RestoreSubscription()
    {
        m_billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult _billingResult, @NonNull List<Purchase> _listPurchase)
                    {
                        String result = "";
                        if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            if (_listPurchase != null && _listPurchase.size() > 0)
                            {
                                for (Purchase id_purchase : _listPurchase)
                                {
                                    try
                                    {
                                        result = RestoreAddProduct(result, id_purchase.getProducts().get(0), id_purchase.getPurchaseToken());
                                    }
                                    catch (Exception _exception)
                                    {
                                        Channels._get().CrashError(getClass().getName(),"RestoreSubscription", "414", _exception.getMessage());
                                    }
                                }
                                if (result.length() > 0)
                                {
                                    result += "]";
                                }
                            }
                        }
                        else
                        {
                            Channels._get().CrashError(getClass().getName(),"RestoreSubscription", "415",
                                    "_billingResult.getResponseCode() = " + _billingResult.getResponseCode());
                        }
                        YovoPurchase._get().mi_onClient.OnRestore(2, result);
                    }
                });
    }

    /**
     * Maps library purchase states onto the shared ones: PENDING gives _PENDING, PURCHASED gives
     * _PURCHASED, and anything else, such as the unspecified state, gives _NONE.
     */
    @Override
    protected int GetPurchaseState(int _purchaseState)
    {
        if (_purchaseState == Purchase.PurchaseState.PENDING)
        {
            return PurchaseState._PENDING;
        }
        else if (_purchaseState == Purchase.PurchaseState.PURCHASED)
        {
            return PurchaseState._PURCHASED;
        }
        else
        {
            return PurchaseState._NONE;
        }
    }

    /**
     * Tells the client whether reconnecting is worth trying. It returns false for
     * SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, DEVELOPER_ERROR and -2, and true for every other
     * code. So Init's null-client path, which passes -2, gives false, and a disconnect, which
     * passes -1, gives true.
     */
    @Override
    protected boolean GetReTry(int _responseCode)
    {
        if (_responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                || _responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                || _responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR
                || _responseCode == -2)
        {
            return false;
        }
        else
        {
            return true;
        }
    }


    //endregion
}
