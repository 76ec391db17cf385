/*
 * Runs a subscription purchase through the Play Billing client for one order at a time, reports
 * the completed purchase to a server, and acknowledges it. pay() stores the activity, order and
 * callback in the singleton, connects the client, and on setup uses a cached feature check to pick
 * one of two parallel chains: product details, then a purchase query, then a ProductDetails
 * billing flow; or the SkuDetails equivalents. Both chains cache catalog data keyed by the order's
 * product id, so later pay() calls skip the catalog query and go straight to the purchase query. A
 * new purchase arrives through purchasesUpdatedListener, or an owned subscription matching the
 * order is found by the query; either goes to purchasedSuccToServer, which acknowledges it and
 * fires the callback when the server result is zero. Toasts, and reports found by the purchase
 * queries, are posted to a main-looper Handler by message code.
 */
package com.rentetor.sdk.thrid.google;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.mgr.PayMgr;
import com.rentetor.sdk.util.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class GoogleSubscribePay {
    private static final String TAG = "GoogleSubscribePay";
    /**
     * Lazily created single instance returned by getInstance(); all orders, maps and the billing
     * client live on it.
     */
    private static GoogleSubscribePay mInstance = null;
    private BillingClient mBillingClient = null;
    private Activity mAct;
    /**
     * Replaced by each pay() call; every later callback reads whichever order and callback are
     * current when it fires.
     */
    private OrderInfo mOrder;
    private PayTdCallback mCallback;
    private Toast mToast = null;
    /**
     * Keyed by the SDK product id from the configured beans, not the store id. For example, a bean
     * with googleid "g1" and productid "p1" stores the details of store product "g1" under "p1",
     * which is the key NewlaunchBillingFlow looks up with mOrder.getProductId().
     */
    public Map<String, ProductDetails> mProductDetails = null;
    /**
     * Message code 1 carries a store product id and a Gson-serialized purchase to report to the
     * server; code 2 carries toast text. Any other code is ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String sku = msg.getData().getString("sku");
                String orderRead = msg.getData().getString("purchase");
                UniuSDkLoger.e(TAG,"--mHandler-"+orderRead);
                // The purchase crosses the Bundle as the JSON written by the purchase-query
                // callbacks and is rebuilt here before it is reported.
                Purchase purchase = new Gson().fromJson(orderRead, Purchase.class);
                purchasedSuccToServer(purchase, sku);
            } else if (msg.what == 2) {
                String msgs = msg.getData().getString("ToastMsg");
                // The first toast is created against mAct and then reused, so a new message
                // replaces the text of the shown toast instead of queueing another.
                if (mToast == null) {
                    mToast = Toast.makeText(mAct, msgs, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(msgs);
                }
                mToast.show();
            }
        }
    };

    public static GoogleSubscribePay getInstance() {
        if (mInstance == null)
            synchronized (GoogleSubscribePay.class) {
                if (mInstance == null)
                    mInstance = new GoogleSubscribePay();
            }

        return mInstance;
    }
    private GoogleSubscribePay() {
    }

    /**
     * The client is built only once with purchasesUpdatedListener and pending purchases enabled,
     * so later calls reuse the same client and listener and only reconnect.
     */
    public void pay(Activity act,OrderInfo order, PayTdCallback payTdCallback) {
        mAct = act;
        mOrder = order;
        mCallback = payTdCallback;
        if(mBillingClient==null)
            mBillingClient = BillingClient.newBuilder(act).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        ispay = true;
        UniuSDkLoger.e(TAG, "startConnection");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                UniuSDkLoger.e(TAG, "startConnection "+ispay);
                // ispay is cleared on the first setup callback after pay(), so any further setup
                // callback returns early and one pay() call starts at most one query chain.
                if (!ispay)
                    return;
                ispay = false;
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showTextToast("start Google Connection fail");
                    return;
                }
                UniuSDkLoger.e(TAG, "startConnection success  pay");
                // The feature check runs only once per instance, so the first successful setup
                // fixes the chain for every later pay() and also decides which purchase id
                // accessor purchasesUpdatedListener uses.
                if(billingResult1==null){
                    billingResult1 = mBillingClient.isFeatureSupported("fff");
                    UniuSDkLoger.e(TAG, "getResponseCode   pay" + billingResult1.getResponseCode());
                }
                // An OK code selects the ProductDetails chain; any other code falls back to the
                // SkuDetails chain.
                if(billingResult1.getResponseCode()==BillingClient.BillingResponseCode.OK){
                  NewquerySkuDetails();
                }else {
                    querySkuDetails();
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                UniuSDkLoger.e(TAG, "Googleon BillingServiceDisconnected ");
            }
        });
    }

    /**
     * The map is replaced with an empty one before the async query, so a failed or empty response
     * leaves it empty and the next pay() queries again. On a non-OK code or a null list the chain
     * stops with no toast and no billing flow.
     */
    private void NewquerySkuDetails() {
        if (mProductDetails != null && mProductDetails.size() != 0) {
            UniuSDkLoger.e(TAG, "didnt google NewquerySkuDetails");
            NewqueryCachedPurchases();
            return;
        }
        mProductDetails = new HashMap<>();
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        // Every configured bean is requested as a subscription product by its store id.
        for (GoogleSubscribeBean bean : Constant.getgoogleSubscribePayList()) {
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(bean.getGoogleid())
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(list).build();
        mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            UniuSDkLoger.e(TAG, "NewquerySkuDetails,responseCode-->" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                return;
            if (productDetailsList == null) {
                return;
            }
            UniuSDkLoger.e(TAG, "productDetailsList size" + productDetailsList.size());
            for (ProductDetails productDetail : productDetailsList) {
                UniuSDkLoger.e(TAG, "Get Google productDetailsList: " + new Gson().toJson(productDetail));
                UniuSDkLoger.e(TAG, "getProductId: " +productDetail.getProductId());
                // Each returned product is matched against every bean by exact store id; a product
                // matching no bean is dropped.
                for (GoogleSubscribeBean bean : Constant.getgoogleSubscribePayList()) {
                    UniuSDkLoger.e(TAG, "getgoogleSubscribePayList(): " + bean.getGoogleid());
                    if (productDetail.getProductId().equals(bean.getGoogleid())) {
                        mProductDetails.put(bean.getProductid(), productDetail);
                    }
                }
            }
            UniuSDkLoger.e(TAG, mProductDetails.size() + ":  赋值后的map");
            UniuSDkLoger.e(TAG, new Gson().toJson(mProductDetails )+ "---"+mProductDetails.size() + ":  赋值后的map");
            // The purchase query starts only after the map is filled, because its fallback
            // launches the flow from this map.
            NewqueryCachedPurchases();
        });

    }
    /**
     * Looks up the user's owned subscriptions and, for each product id on each purchase, either
     * reports it or starts a new purchase. An id equal to the order's store product id is posted
     * as code 1 for reporting. Any other id launches the billing flow and shows the lost-purchase
     * tip. No purchases, or a purchase with no ids, also launches the flow. A failed query only
     * shows a toast.
     */
    public void NewqueryCachedPurchases() {
        UniuSDkLoger.e(TAG, "NewqueryCachedPurchases");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list != null && list.size() > 0) {
                        UniuSDkLoger.e(TAG, "list.size()=" + list.size());
                        for (Purchase purchase : list) {
                            UniuSDkLoger.e(TAG, "NewPurchasesResult-->" + purchase.toString());
                            UniuSDkLoger.e(TAG, "getSkus-->" + new Gson().toJson(purchase.getProducts()));
                            List<String> listskus = purchase.getProducts();
                            if (listskus != null && listskus.size() > 0) {
                                for (String s : listskus) {
                                    if (s.equals(mOrder.getGoogleProductId())) {
                                        Message message = Message.obtain();
                                        message.what = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("sku", s);
                                        bundle.putString("purchase", new Gson().toJson(purchase));
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                    } else {
                                        String msg = LanguageBean.getLanguage("google_lost_tip");
                                        for (GoogleSubscribeBean bean : Constant.getgoogleSubscribePayList()) {
                                            if (bean.getGoogleid().equals(s)) {
                                                // The localized tip is used as a format string
                                                // filled with the amount of the bean owning this id;
                                                // if no bean matches, the text is shown unformatted.
                                                msg = String.format(msg, bean.getAmount());
                                            }
                                        }
                                        NewlaunchBillingFlow();
                                        showTextToast(msg);
                                    }
                                }
                            } else {
                                UniuSDkLoger.e(TAG, "Purchase getSkus is null1");
                                NewlaunchBillingFlow();
                            }
                        }
                    } else {
                        UniuSDkLoger.e(TAG, "Purchase.PurchasesResult getPurchasesList is null1");
                        NewlaunchBillingFlow();
                    }
                } else {
                    UniuSDkLoger.e(TAG, "queryCachedPurchases fail,responseCode is" + billingResult.getResponseCode());
                    showTextToast("query Google Cached Purchases fail");
                }

            }
        });
    }
    /**
     * Builds a one-item flow from the details cached under the order's SDK product id and launches
     * it over mAct. The response code is only logged; the real outcome arrives in
     * purchasesUpdatedListener. With an empty map nothing happens and no toast is shown.
     * Exceptions are printed and swallowed.
     */
    private void NewlaunchBillingFlow() {
        try {
            if (mProductDetails != null && mProductDetails.size() > 0) {
                ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(mProductDetails.get(mOrder.getProductId()))
                                .build()
                );
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                int responseCode = mBillingClient.launchBillingFlow(mAct, billingFlowParams).getResponseCode();
                    UniuSDkLoger.e(TAG, "launchBillingFlow-->" + "responseCode-->" +responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Cached result of the feature check; null until the first successful setup.
     */
    private BillingResult  billingResult1 = null;


    /**
     * Older SkuDetails chain. It fills a local map and assigns mSkuDetailMap only after a
     * successful response, so a failed query leaves the field unchanged and a null or empty field
     * makes the next pay() query again.
     */
    private void querySkuDetails() {
        if (mSkuDetailMap != null && mSkuDetailMap.size() != 0) {
            UniuSDkLoger.e(TAG, "didnt google querySkuDetails");
            queryCachedPurchases();
            return;
        }
        final Map<String, String> skuDetailMap = new HashMap<>();
        UniuSDkLoger.e(TAG, "google querySkuDetails");
        List<String> skuList = new ArrayList<>();
        for (GoogleSubscribeBean bean : Constant.getgoogleSubscribePayList()) {
            skuList.add(bean.getGoogleid());
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        UniuSDkLoger.e(TAG, "this.order.getCpOrderId()" + mOrder.getCpOrderId());
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        UniuSDkLoger.e(TAG, "onSkuDetailsResponse,responseCode-->" + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                            return;
                        if (skuDetailsList == null) {
                            return;
                        }
                        UniuSDkLoger.e(TAG, "onSkuDetailsResponse,update Sku details success");
                        for (SkuDetails skuDetail : skuDetailsList) {
                            UniuSDkLoger.e(TAG, "Get Google SkuList: " + skuDetail.toString());
                            for (GoogleSubscribeBean bean : Constant.getgoogleSubscribePayList()) {
                                // Matching is a substring test on the text form of the details, so
                                // a configured id found anywhere in that text counts as a match.
                                if (skuDetail.toString().contains(bean.getGoogleid())) {
                                    String skuDetailJson = skuDetail.toString();
                                    // Drops everything before the first '{' so the stored value is
                                    // the JSON object that launchBillingFlow passes back to the
                                    // SkuDetails constructor.
                                    skuDetailJson = skuDetailJson.substring(skuDetailJson.indexOf("{"), skuDetailJson.length());
                                    skuDetailMap.put(bean.getProductid(), skuDetailJson);
                                }
                            }
                        }
                        mSkuDetailMap = skuDetailMap;
                        UniuSDkLoger.e(TAG, mSkuDetailMap.size() + ":  赋值后的map");
                        // Runs only after mSkuDetailMap is set, because its fallback launches the
                        // flow from that map.
                        queryCachedPurchases();
                    }
                });
    }

    /**
     * Same branching as NewqueryCachedPurchases, but it uses the string product-type query,
     * getSkus() and launchBillingFlow(), so it depends on mSkuDetailMap rather than
     * mProductDetails.
     */
    public void queryCachedPurchases() {
        UniuSDkLoger.e(TAG, "queryCachedPurchases");
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list != null && list.size() > 0) {
                        UniuSDkLoger.e(TAG, "list.size()=" + list.size());
                        for (Purchase purchase : list) {
                            UniuSDkLoger.e(TAG, "PurchasesResult-->" + purchase.toString());
                            UniuSDkLoger.e(TAG, "getSkus-->" + new Gson().toJson(purchase.getSkus()));
                            ArrayList<String> listskus = purchase.getSkus();
                            if (listskus != null && listskus.size() > 0) {
                                for (String s : listskus) {
                                    if (s.equals(mOrder.getGoogleProductId())) {
                                        Message message = Message.obtain();
                                        message.what = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("sku", s);
                                        bundle.putString("purchase", new Gson().toJson(purchase));
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                    } else {
                                        String msg = LanguageBean.getLanguage("google_lost_tip");
                                        for (GoogleSubscribeBean bean : Constant.getgoogleSubscribePayList()) {
                                            if (bean.getGoogleid().equals(s)) {
                                                msg = String.format(msg, bean.getAmount());
                                            }
                                        }
                                        launchBillingFlow();
                                        showTextToast(msg);
                                    }
                                }
                            } else {
                                UniuSDkLoger.e(TAG, "Purchase getSkus is null1");
                                launchBillingFlow();
                            }
                        }
                    } else {
                        UniuSDkLoger.e(TAG, "Purchase.PurchasesResult getPurchasesList is null1");
                        launchBillingFlow();
                    }
                } else {
                    UniuSDkLoger.e(TAG, "queryCachedPurchases fail,responseCode is" + billingResult.getResponseCode());
                    showTextToast("query Google Cached Purchases fail");
                }

            }
        });

    }
    /**
     * Rebuilds SkuDetails from the JSON cached under the order's SDK product id and launches the
     * flow. A missing key shows a contact-support toast. Exceptions from parsing or launching are
     * printed and swallowed.
     */
    private void launchBillingFlow() {
        try {
            if (mSkuDetailMap.containsKey(mOrder.getProductId())) {
                SkuDetails skd = new SkuDetails(mSkuDetailMap.get(mOrder.getProductId()));
                UniuSDkLoger.e(TAG, "launchBillingFlow-->skd-->" + skd.toString());
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skd)
                        .build();
                int responseCode = mBillingClient.launchBillingFlow(mAct, billingFlowParams).getResponseCode();
                UniuSDkLoger.e(TAG, "launchBillingFlow-->" + "responseCode-->" +responseCode);
            } else {
                showTextToast("Could not find this product, please contact customer service");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set by pay() and cleared by the first setup callback; see onBillingSetupFinished.
     */
    private boolean ispay = true;
    /**
     * For an OK result, each purchase in PURCHASED state is reported once for every product id it
     * carries. The ids come from getProducts() when the cached feature check was OK, otherwise
     * from getSkus(). Pending purchases are only logged. A user cancel and any other failure show
     * localized toasts.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        UniuSDkLoger.e(TAG, "onPurchasesUpdated,responseCode-->" + billingResult.getResponseCode()
                + "-->" + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            UniuSDkLoger.e(TAG,"purchases.size()" + purchases.size());
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    UniuSDkLoger.i(TAG, "Purchase success");
                    UniuSDkLoger.e(TAG, purchase.toString());
                    if(billingResult1.getResponseCode()==BillingClient.BillingResponseCode.OK){
                        List<String> listskus = purchase.getProducts();
                        if (listskus != null && listskus.size() > 0) {
                            for (String s : listskus) {
                                purchasedSuccToServer(purchase, s);
                            }
                        }
                    }else {
                        UniuSDkLoger.e(TAG, "getSkus-->" + new Gson().toJson(purchase.getSkus()));
                        ArrayList<String> listskus = purchase.getSkus();
                        if (listskus != null && listskus.size() > 0) {
                            for (String s : listskus) {
                                purchasedSuccToServer(purchase, s);
                            }
                        }
                    }

                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    UniuSDkLoger.i(TAG, "Purchase pending,need to check");
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showTextToast(LanguageBean.getLanguage("user_cancel"));
        } else {
            showTextToast(LanguageBean.getLanguage("usersys_pay_fail"));
        }
    };

    /**
     * Shows a loading dialog and sends the purchase, store product id and current order to PayMgr.
     * Every path through onError and onNext hides the dialog; onCompleted does not touch it.
     */
    private void purchasedSuccToServer(Purchase purchase, String skuid) {
        UniuSDkLoger.e(TAG, "purchasedSuccToServer");
        LoadingDialog.show(mAct);
        PayMgr.getInstance().pay(mAct,purchase, skuid,mOrder,true, new Subscriber<PayModel>() {
            @Override
            public void onCompleted() {
                UniuSDkLoger.e(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                UniuSDkLoger.e(TAG, "purchasedSuccToServer-->" + "error-->" + e.getMessage());
                String msg = LanguageBean.getLanguage("network_error");
                LoadingDialog.hideLoading();
                showTextToast(msg);
            }

            @Override
            public void onNext(PayModel payModel) {
                UniuSDkLoger.e(TAG, "onNext");
                LoadingDialog.hideLoading();
                UniuSDkLoger.e(TAG, payModel.toString());
                // A zero result counts as server success. The callback fires right after the
                // acknowledge request is sent, without waiting for its response. It receives the
                // purchase order id, the order's product id, amount and name, the fixed "USD"
                // currency and the "GooglePay" channel.
                if (payModel.getResult() == 0) {
                  AcknowledgePurchase(purchase);
                    mCallback.payTdCall(purchase.getOrderId(),mOrder.getProductId(),mOrder.getAmount(),"USD",mOrder.getProductName(),"GooglePay",purchase.getOriginalJson());
                } else {
                    LoadingDialog.hideLoading();
                    // Any nonzero result shows the server's message and neither acknowledges nor
                    // calls back.
                    showTextToast(payModel.getMessage());
                }
            }
        });

    }
    /**
     * Purchases already acknowledged, such as an owned subscription found by the purchase query,
     * are skipped, so they produce no success toast.
     */
    private void AcknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Shows the localized success or failure toast depending on the acknowledge result; it does
     * not reach mCallback.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                String msg = LanguageBean.getLanguage("usersys_pay_succ");
                showTextToast(msg);
            } else {
                String msg = LanguageBean.getLanguage("usersys_pay_fail");
                showTextToast(msg);
            }
        }
    };
    /**
     * SDK product id to SkuDetails JSON for the older chain; null until the first successful SKU
     * query.
     */
    public Map<String, String> mSkuDetailMap;


    /**
     * Posts the text as code 2 so the toast is shown on the main looper whichever thread a billing
     * or server callback runs on.
     */
    public void showTextToast(String msg) {
        Message message = Message.obtain();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("ToastMsg", msg);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }
}
