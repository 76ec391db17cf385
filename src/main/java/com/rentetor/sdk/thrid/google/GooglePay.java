/*
 * Runs in-app purchases through Google Play Billing for one order at a time, then reports each
 * completed purchase to a server through PayMgr before consuming it. A call to pay connects one
 * shared BillingClient and loads product details once. It then checks for purchases already owned,
 * and either hands a matching owned purchase to the server or opens the Play purchase screen. Two
 * parallel routes exist, one built on ProductDetails and one on the older SkuDetails API, and the
 * code cached in billingResult1 chooses between them. Results from the purchase screen arrive in
 * purchasesUpdatedListener, which also goes through purchasedSuccToServer, and toasts and
 * cached-purchase handoffs pass through a main-looper Handler.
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
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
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

/**
 * Singleton holding the state of the current order: mAct, mOrder and mCallback are overwritten by
 * each pay call and read by every later callback, so those callbacks always refer to the most
 * recent order.
 */
public class GooglePay {

    private static final String TAG = "GooglePay";
    /**
     * Built on the first pay call and reused afterwards; every query, launch, consume and
     * acknowledge goes through this one client.
     */
    private BillingClient mBillingClient = null;
    private OrderInfo mOrder;
    private Activity mAct;

    /**
     * One Toast reused by the handler, so a new message replaces the text of the toast on screen
     * instead of queueing another one.
     */
    private Toast mToast = null;

    /**
     * Maps an order product id, a key of Constant.getgooglePayMap(), to the JSON text of its
     * SkuDetails; only querySkuDetails assigns it, and only on a successful response.
     */
    public Map<String, String> mSkuDetailMap;
    /**
     * Maps an order product id to its ProductDetails for the newer route; it stays null until
     * NewquerySkuDetails first runs.
     */
    public Map<String, ProductDetails> mProductDetails = null;

    /**
     * Bound to the main looper, so the Toast work and the server call it starts run on the main
     * thread whatever thread posted the message; what 1 carries a purchase to report, and what 2
     * carries toast text.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String sku = msg.getData().getString("sku");
                String purchase = msg.getData().getString("purchase");
                UniuSDkLoger.e(TAG, "--mHandler-" + purchase);
                // Rebuilds the Purchase from the Gson JSON written by the cached-purchase queries,
                // because the Bundle carries only a string.
                Purchase purchase2 = new Gson().fromJson(purchase, Purchase.class);
                purchasedSuccToServer(purchase2, sku);
            } else if (msg.what == 2) {
                String msgTxt = msg.getData().getString("ToastMsg");
                if (mToast == null) {
                    mToast = Toast.makeText(mAct, msgTxt, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(msgTxt);
                }
                mToast.show();
            }
        }
    };

    private static GooglePay mInstance;
    /**
     * Result of the feature check made on the first successful connection, kept for the life of
     * the singleton and read both in pay and in purchasesUpdatedListener to pick the route; a
     * response code of 0 (OK) selects the ProductDetails path.
     */
    private BillingResult billingResult1=null;

    private GooglePay() {
    }

    public static GooglePay getInstance() {
        // Lazily creates the shared instance; the second null check inside the lock stops a thread
        // that waited on the lock from replacing an instance another thread has just created.
        if (mInstance == null) {
            synchronized (GooglePay.class) {
                if (mInstance == null) {
                    mInstance = new GooglePay();
                }
            }
        }
        return mInstance;
    }

   /**
    * Set to true by each pay call and cleared by the first onBillingSetupFinished that follows, so
    * the setup body runs at most once per pay call even if the listener fires again.
    */
   private boolean ispay=true;
   
    private PayTdCallback mCallback;
    /**
     * Starts a purchase for the order: it stores the arguments in fields, connects the client, and
     * on success continues asynchronously into one of the two query chains; it returns before any
     * of that finishes.
     */
    public void pay(Activity ctx, OrderInfo order, PayTdCallback callback) {
        mAct = ctx;
        mOrder = order;
        mCallback = callback;
        // The listener is attached only when the client is built, so purchases from any later pay
        // call still report to the same purchasesUpdatedListener.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(ctx).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        }
        ispay=true;
        UniuSDkLoger.e(TAG, "startConnection");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                UniuSDkLoger.e(TAG, "startConnection "+ispay);
               if (ispay) {
                   ispay=false;
                   if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                       UniuSDkLoger.e(TAG, "startConnection success " +" pay");

                      
                       // The check runs only once; later pay calls reuse the stored result, so the
                       // route cannot change after the first successful setup.
                       if (billingResult1==null){
                           billingResult1 =  mBillingClient.isFeatureSupported("fff");
                           UniuSDkLoger.e(TAG, "getResponseCode " +"  pay"+billingResult1.getResponseCode());

                       }
                       // For example, if the check returned 0, every pay call takes
                       // NewquerySkuDetails → NewqueryCachedPurchases → NewlaunchBillingFlow; any
                       // other code takes querySkuDetails → queryCachedPurchases →
                       // launchBillingFlow.
                       if (billingResult1.getResponseCode()==0){
                           NewquerySkuDetails();
                       }else{
                           querySkuDetails();
                       }
                   } else {
                       // When setup fails, nothing further runs; the user sees only this toast,
                       // and the next pay call tries the connection again.
                       showTextToast("start Google Connection fail");
                   }
               }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UniuSDkLoger.e(TAG, "Googleon BillingServiceDisconnected ");
            }
        });

    }

    /**
     * Receives the outcome of the purchase screen opened by either launch method; a cancel or an
     * error shows a localized toast and ends the flow there.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult2, purchases) -> {
        UniuSDkLoger.e(TAG, "onPurchasesUpdated,responseCode-->" + billingResult2.getResponseCode() +
                "-->" + billingResult2.getDebugMessage());
        if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                purchases != null) {
            UniuSDkLoger.e(TAG, "purchases.size()" + purchases.size());
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Grant entitlement to the user.
                    UniuSDkLoger.i(TAG, "Purchase success");
                    UniuSDkLoger.e(TAG, purchase.toString());
                    // Depends on billingResult1 already having been set in pay, which happens
                    // before any purchase screen is launched. Each product id in a purchase is
                    // reported separately: a purchase listing products a and b calls
                    // purchasedSuccToServer twice with the same Purchase.
                    if (billingResult1.getResponseCode() == 0) {

                        List<String> skuList = purchase.getProducts();
                        if (skuList != null && skuList.size() > 0) {
                            for (String perSku : skuList) {
                                purchasedSuccToServer(purchase, perSku);
                            }
                        }
                    } else {
                        UniuSDkLoger.e(TAG, "getSkus-->" + new Gson().toJson(purchase.getSkus()));
                        ArrayList<String> skuList = purchase.getSkus();
                        if (skuList != null && skuList.size() > 0) {
                            for (String perSku : skuList) {
                                purchasedSuccToServer(purchase, perSku);
                            }
                        }
                    }

                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // The purchase is still pending; it is only logged here.
                    UniuSDkLoger.i(TAG, "Purchase pending,need to check");
                }
            }
        } else if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            String cancelMsg = LanguageBean.getLanguage("user_cancel");
            showTextToast(cancelMsg);
        } else {
            // Handle any other error codes.
            String errMsg = LanguageBean.getLanguage("usersys_pay_fail");
            showTextToast(errMsg);
        }
    };

    /**
     * First step of the ProductDetails route; it queries Play only when no details are cached, and
     * otherwise goes straight to checking owned purchases.
     */
    private void NewquerySkuDetails() {
        if (mProductDetails==null||mProductDetails.size()==0){
            // The map is replaced before the asynchronous query returns and is filled inside its
            // callback.
            mProductDetails = new HashMap<>();
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            // The query sends the Google ids, which are the map's values and not its keys.
            for (String key : Constant.getgooglePayMap().keySet()) {
                products.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(Constant.getgooglePayMap().get(key))
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());

            }

            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();


            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                // check billingResult
                // process returned productDetailsList
                UniuSDkLoger.e(TAG, "NewquerySkuDetails,responseCode-->" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    UniuSDkLoger.e(TAG, "productDetailsList size" + productDetailsList.size());
                    for (ProductDetails product : productDetailsList) {
                        UniuSDkLoger.e(TAG, "Get Google productDetailsList: " + new Gson().toJson(product));
                        UniuSDkLoger.e(TAG, "getProductId: " + product.getProductId());
                        // Matches each returned id back to every key that maps to it; if two keys
                        // share one Google id, both keys get the same ProductDetails.
                        for (String sku : Constant.getgooglePayMap().keySet()) {
                            UniuSDkLoger.e(TAG, "getgooglePayMap(): " + Constant.getgooglePayMap().get(sku));
                            if (product.getProductId().equals(Constant.getgooglePayMap().get(sku))) {
                                mProductDetails.put(sku, product);
                            }
                        }
                    }
                    UniuSDkLoger.e(TAG, mProductDetails.size() + ":  赋值后的map");
                    UniuSDkLoger.e(TAG, new Gson().toJson(mProductDetails) + "---"+mProductDetails.size() + ":  赋值后的map");
                    // The chain continues only on an OK response. On a failure it stops after the
                    // log and mProductDetails stays empty, so the next pay call queries again.
                    NewqueryCachedPurchases();
                }
            });
        }else {
            UniuSDkLoger.e(TAG, "didnt google NewquerySkuDetails");

            NewqueryCachedPurchases();
        }


    }

    /**
     * Asks Play for in-app purchases the user already owns and decides between reporting one of
     * them and opening the purchase screen for the current order.
     */
    public void NewqueryCachedPurchases() {

        UniuSDkLoger.e(TAG, "NewqueryCachedPurchases");
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<Purchase> getPurchasesList = purchases;
                            if (getPurchasesList != null && getPurchasesList.size() > 0) {
                                UniuSDkLoger.e(TAG, "list.size()=" + getPurchasesList.size());
                                for (Purchase product : getPurchasesList) {
                                    UniuSDkLoger.e(TAG, "NewPurchasesResult-->" + product.toString());
                                    UniuSDkLoger.e(TAG, "getSkus-->" + new Gson().toJson(product.getProducts()));
                                    List<String> productIds = product.getProducts();
                                    if (productIds != null && productIds.size() > 0) {
                                        for (String id : productIds) {
                                            // An owned purchase of the order's own Google product
                                            // is reported to the server instead of being bought
                                            // again; the Handler moves that work onto the main
                                            // thread.
                                            if (id.equals(mOrder.getGoogleProductId())) {
                                                Message msg = Message.obtain();
                                                msg.what = 1;
                                                Bundle msgData = new Bundle();
                                                msgData.putString("sku", id);
                                                msgData.putString("purchase", new Gson().toJson(product));
                                                msg.setData(msgData);
                                                mHandler.sendMessage(msg);
                                            } else {
                                                // For an owned product other than the order's, the
                                                // tip is formatted with that product's amount from
                                                // Constant.getgoogleAmountMap(), and the purchase
                                                // screen for the current order is opened.
                                                String retryTip = LanguageBean.getLanguage("google_lost_tip");
                                                retryTip = String.format(retryTip, Constant.getgoogleAmountMap().get(id));
                                                NewlaunchBillingFlow();
                                                showTextToast(retryTip);
                                            }
                                        }
                                    } else {
                                        UniuSDkLoger.e(TAG, "Purchase getSkus is null" + 1);
                                        NewlaunchBillingFlow();
                                    }
                                }
                            } else {
                                UniuSDkLoger.e(TAG, "Purchase.PurchasesResult getPurchasesList is null" + 1);
                                // When nothing is owned, the purchase screen opens directly.
                                NewlaunchBillingFlow();
                            }
                        } else {
                            UniuSDkLoger.e(TAG, "queryCachedPurchases fail,responseCode is" + billingResult.getResponseCode());
                            // A failed query ends the chain with a toast, and no purchase screen
                            // opens.
                            showTextToast("query Google Cached Purchases fail");
                        }
                    }
                });
    }
    /**
     * Opens the Play purchase screen for mOrder.getProductId() using the cached ProductDetails.
     */
    private void NewlaunchBillingFlow() {
        try {
            // Does nothing when no details were loaded. A product id with no entry passes null to
            // the builder, and any exception here is caught below and only printed, so no screen
            // opens.
            if (mProductDetails != null && mProductDetails.size() > 0) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(mProductDetails.get(mOrder.getProductId()))
                                .build()
                );
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                // The response code is only logged; the real purchase outcome arrives later in
                // purchasesUpdatedListener.
                BillingResult billingResult = mBillingClient.launchBillingFlow(mAct, billingFlowParams);
                UniuSDkLoger.e(TAG, "launchBillingFlow-->responseCode-->" + billingResult.getResponseCode());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * First step of the SkuDetails route; it mirrors NewquerySkuDetails but stores each SKU as
     * JSON text rather than as an object.
     */
    private void querySkuDetails() {
        Map<String, String> skuDetailMap;
        if (mSkuDetailMap==null||mSkuDetailMap.size()==0){
            // Filled locally and assigned to the field only after the whole response has been
            // processed.
            skuDetailMap = new HashMap<>();
            UniuSDkLoger.e(TAG, "google querySkuDetails");
            List<String> googleKeys = new ArrayList<>();
            for (String k : Constant.getgooglePayMap().keySet()) {
                googleKeys.add(Constant.getgooglePayMap().get(k));
            }
            final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(googleKeys).setType(BillingClient.SkuType.INAPP);
            UniuSDkLoger.e(TAG, "this.order.getCpOrderId()" + mOrder.getCpOrderId());
            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            UniuSDkLoger.e(TAG, "onSkuDetailsResponse,responseCode-->" + billingResult.getResponseCode());
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                UniuSDkLoger.e(TAG, "onSkuDetailsResponse,update Sku details success");

                                for (SkuDetails skuDetails : skuDetailsList) {
                                    UniuSDkLoger.e(TAG, "Get Google SkuList: " + skuDetails.toString());
                                    for (String sku : Constant.getgooglePayMap().keySet()) {
                                        // Matching searches toString for the quoted Google id; for
                                        // example, id abc matches only text containing "abc" with
                                        // its quotes, so it does not match abcd.
                                        String googleSku = "\"" + Constant.getgooglePayMap().get(sku) + "\"";
                                        if (skuDetails.toString().contains(googleSku)) {
                                            String skuDetail = skuDetails.toString();
                                            // Keeps the text from the first '{' to the end, which
                                            // is the JSON part that launchBillingFlow passes back
                                            // to the SkuDetails constructor.
                                            skuDetail = skuDetail.substring(skuDetail.indexOf("{"), skuDetail.length());
                                            skuDetailMap.put(sku, skuDetail);
                                        }
                                    }
                                }
                                // On a failed response this line is not reached: the field keeps
                                // its old value and no further step runs.
                                mSkuDetailMap = skuDetailMap;
                                UniuSDkLoger.e(TAG, mSkuDetailMap.size() + ":  赋值后的map");
                                queryCachedPurchases();
                            }
                        }
                    });
        }else {
            UniuSDkLoger.e(TAG, "didnt google querySkuDetails");
            queryCachedPurchases();
        }


    }

    /**
     * Makes the same owned-purchase decision as NewqueryCachedPurchases, but uses the product-type
     * string query and getSkus, and ends in launchBillingFlow.
     */
    public void queryCachedPurchases() {
        UniuSDkLoger.e(TAG, "queryCachedPurchases");
        mBillingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult2, List<Purchase> list) {
                if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<Purchase> getPurchasesList1 = list;
                    if (getPurchasesList1 != null && getPurchasesList1.size() > 0) {
                        UniuSDkLoger.e(TAG, "list.size()=" + getPurchasesList1.size());
                        for (Purchase purchase : getPurchasesList1) {
                            UniuSDkLoger.e(TAG, "PurchasesResult-->" + purchase.toString());
                            UniuSDkLoger.e(TAG, "getSkus-->" + new Gson().toJson(purchase.getSkus()));
                            ArrayList<String> skuList = purchase.getSkus();
                            if (skuList != null && skuList.size() > 0) {
                                for (String sku : skuList) {
                                    // A match hands the purchase to the Handler for reporting; any
                                    // other id shows the amount tip and opens the purchase screen.
                                    if (sku.equals(mOrder.getGoogleProductId())) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        Bundle msgData = new Bundle();
                                        msgData.putString("sku", sku);
                                        msgData.putString("purchase", new Gson().toJson(purchase));
                                        msg.setData(msgData);
                                        mHandler.sendMessage(msg);
                                    } else {
                                        String retryTip = LanguageBean.getLanguage("google_lost_tip");
                                        retryTip = String.format(retryTip, Constant.getgoogleAmountMap().get(sku));
                                        launchBillingFlow();
                                        showTextToast(retryTip);
                                    }
                                }
                            } else {
                                UniuSDkLoger.e(TAG, "Purchase getSkus is null" + 1);
                                launchBillingFlow();
                            }
                        }
                    } else {
                        UniuSDkLoger.e(TAG, "Purchase.PurchasesResult getPurchasesList is null" + 1);
                        // When nothing is owned, the purchase screen opens directly.
                        launchBillingFlow();
                    }
                } else {
                    UniuSDkLoger.e(TAG, "queryCachedPurchases fail,responseCode is" + billingResult2.getResponseCode());
                    showTextToast("query Google Cached Purchases fail");
                }
            }
        });
    }

    /**
     * Rebuilds SkuDetails from the stored JSON text before launching; a JSONException from bad
     * text, or any other exception, is caught and only printed.
     */
    private void launchBillingFlow() {
        try {
            if (mSkuDetailMap.containsKey(mOrder.getProductId())) {
                SkuDetails skd = new SkuDetails(mSkuDetailMap.get(mOrder.getProductId()));
                UniuSDkLoger.e(TAG, "launchBillingFlow-->skd-->" + skd.toString());
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skd)
                        .build();
                BillingResult billingResult = mBillingClient.launchBillingFlow(mAct, flowParams);
                UniuSDkLoger.e(TAG, "launchBillingFlow-->responseCode-->" + billingResult.getResponseCode());

            } else {
                // Shown when the order's product id has no loaded SKU, so no purchase screen
                // opens.
                showTextToast("Could not find this product, please contact customer service");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog and sends the purchase, the chosen product id and the order to
     * PayMgr; the Subscriber decides what happens next, and the dialog is hidden on both the error
     * and the reply path.
     */
    private void purchasedSuccToServer(Purchase purchase, String sku) {
        UniuSDkLoger.e(TAG, "purchasedSuccToServer");
        LoadingDialog.show(mAct);
        PayMgr.getInstance().pay(mAct, purchase, sku, mOrder, false, new Subscriber<PayModel>() {
            @Override
            public void onCompleted() {
                UniuSDkLoger.e(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                // On error the purchase is neither consumed nor acknowledged; it stays owned, so a
                // later pay call finds it in the cached-purchase query and reports it again.
                UniuSDkLoger.e(TAG, "purchasedSuccToServer-->error-->" + e.getMessage());
                String except = LanguageBean.getLanguage("network_error");
                LoadingDialog.hideLoading();
                showTextToast(except);
            }

            @Override
            public void onNext(PayModel payBean) {
                UniuSDkLoger.e(TAG, "onNext");
                LoadingDialog.hideLoading();
                UniuSDkLoger.e(TAG, payBean.toString());
                // A result of 0 means the server accepted the purchase; only then is it consumed
                // and the callback told, with the currency fixed to USD and the purchase's
                // original JSON passed along.
                if (payBean.getResult() == 0) {
                    comsumePurchase(purchase);
                    //谷歌支付 td 上报
                    mCallback.payTdCall(purchase.getOrderId(), mOrder.getProductId(),
                            mOrder.getAmount(), "USD", mOrder.getProductName(),
                            "GooglePay", purchase.getOriginalJson());

                } else {
                    // A non-zero result leaves the purchase unconsumed and shows the message the
                    // server returned.
                    LoadingDialog.hideLoading();
                    showTextToast(payBean.getMessage());
                }
            }
        });

    }



    /**
     * Consuming the token lets the same in-app product be bought again; the outcome is shown
     * through consumeResponseListener.
     */
    private void comsumePurchase(Purchase purchase) {
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(purchase.getPurchaseToken());

        mBillingClient.consumeAsync(params.build(), consumeResponseListener);

    }

    /**
     * The consume result only affects which localized toast appears; the server report and the
     * callback have already happened by this point.
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult consumeResult, String purchaseToken) {
            UniuSDkLoger.e(TAG, "comsumePurchase:" + consumeResult.getResponseCode() + "--" + consumeResult.getDebugMessage());
            UniuSDkLoger.e(TAG, "onConsumeResponse-->purchaseToken:" + purchaseToken);
            if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                String paySucc = LanguageBean.getLanguage("usersys_pay_succ");
                showTextToast(paySucc);

                UniuSDkLoger.e(TAG, "onConsumeResponse-->purchaseToken:" + purchaseToken);

            } else {
                String payFail = LanguageBean.getLanguage("usersys_pay_fail");
                showTextToast(payFail);
            }
        }
    };

    /**
     * Acknowledges without consuming, and only when Play has not already recorded an
     * acknowledgement; the outcome is shown through acknowledgePurchaseResponseListener.
     */
    private void AcknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Shows the same localized success or failure toasts as the consume listener, based only on
     * the response code.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                String paySucc = LanguageBean.getLanguage("usersys_pay_succ");
                showTextToast(paySucc);
            } else {
                String payFail = LanguageBean.getLanguage("usersys_pay_fail");
                showTextToast(payFail);
            }
        }
    };

    /**
     * Posts to the main-looper Handler instead of showing the toast directly, so callers on any
     * thread can use it; mAct must already be set by pay, because the handler builds the Toast
     * from it.
     */
    public void showTextToast(String tip) {
        Message msg = Message.obtain();
        msg.what = 2;
        Bundle msgData = new Bundle();
        msgData.putString("ToastMsg", tip);
        msg.setData(msgData);
        mHandler.sendMessage(msg);
    }
}
