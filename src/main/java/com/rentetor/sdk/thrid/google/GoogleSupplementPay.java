/*
 * Replays Google Play in-app purchases the user still owns, reports each one to the game server
 * through PayMgr, and consumes it once the server accepts it. SupplementPay stores the activity
 * and order, connects the billing client and, on the first setup result, queries owned in-app
 * purchases by one of two query paths. Each owned product id is mapped onto the shared mOrder
 * (product id and amount), then serialized into a handler message so that server reporting starts
 * on the main thread. A server result of 0 leads to consumeAsync, and its outcome is queued as a
 * localized message.
 */
package com.rentetor.sdk.thrid.google;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.mgr.PayMgr;
import com.rentetor.sdk.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class GoogleSupplementPay {

    private final static String TAG = "GooglePay";
    /**
     * One shared instance, created lazily by getInstance; its activity, order and billing client
     * persist from one SupplementPay call to the next.
     */
    private static GoogleSupplementPay mInstance;
    private Activity mAct;
    /**
     * Built once from the first activity passed to SupplementPay and reused afterwards;
     * connection, queries and consumption all go through it.
     */
    private BillingClient mBillingClient = null;
    /**
     * Order supplied by the caller; the query callbacks overwrite its product id and amount before
     * it is sent to the server.
     */
    private OrderInfo mOrder;
    private Toast mToast = null;
    /**
     * Bound to the main looper, so purchasedSuccToServer and its loading dialog start on the UI
     * thread whatever thread sent the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A type 1 message carries the Google product id under sku and the purchase as Gson
            // JSON under purchase; the Purchase object is rebuilt from that JSON before reporting.
            if (msg.what == 1) {
                String sku = msg.getData().getString("sku");
                String msggoogle = msg.getData().getString("purchase");
                UniuSDkLoger.e(TAG, "--mHandler-" + msggoogle);
                Gson gson = new Gson();
                Purchase purchase = gson.fromJson(msggoogle, Purchase.class);
                purchasedSuccToServer(purchase, sku);
            }
        }
    };
    /**
     * Guards the setup callback so that only the first setup result after each SupplementPay call
     * runs a purchase query; SupplementPay sets it and the callback clears it.
     */
    private boolean ispay = true;

    public static GoogleSupplementPay getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops a second thread from building another copy after waiting on the lock.
        if (mInstance == null) {
            synchronized (GoogleSupplementPay.class) {
                if (mInstance == null) {
                    mInstance = new GoogleSupplementPay();
                }
            }
        }
        return mInstance;
    }

    private GoogleSupplementPay() {

    }

    /**
     * Entry point that must run before either query method, because those use mBillingClient,
     * mOrder and mAct as set here.
     */
    public void SupplementPay(Activity act, OrderInfo order) {
        this.mAct = act;
        this.mOrder = order;
        // Only the first call builds the client, so an activity passed later is stored in mAct but
        // is not the one the client was built with.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(act).setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        // Rearmed here so that the coming setup callback may run one query.
        ispay = true;
        UniuSDkLoger.e(TAG, "startConnection");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult result) {
                UniuSDkLoger.e(TAG, "startConnection " + ispay);
                // Any further setup callback before the next SupplementPay call finds the flag
                // false and does nothing.
                if (ispay) {
                    ispay = false;
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        UniuSDkLoger.e(TAG, "startConnection success  addpay");
                        // The feature check only chooses the query path: OK leads to the
                        // QueryPurchasesParams form, any other code to the older string-typed
                        // form.
                        BillingResult billingResult = mBillingClient.isFeatureSupported("fff");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            NewqueryCachedPurchases();
                        } else {
                            queryCachedPurchases();
                        }
                    } else {
                        // Setup failure is only reported through this message; no retry is made
                        // here.
                        showTextToast("start Google Connection fail");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                UniuSDkLoger.e(TAG, "Googleon BillingServiceDisconnected ");
            }
        });
    }

    /**
     * Queries owned in-app purchases through QueryPurchasesParams and, for every product id of
     * every purchase, fills mOrder and posts one type 1 message to mHandler. A non-OK result, a
     * null list or an empty list posts nothing.
     */
    public void NewqueryCachedPurchases() {

        UniuSDkLoger.e(TAG, "NewqueryCachedPurchases");
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (null != list && list.size() > 0) {
                            UniuSDkLoger.e(TAG, "list.size()=" + list.size());
                            for (Purchase purchase : list) {
                                UniuSDkLoger.e(TAG, "PurchasesResult-->" + purchase.toString());
                                UniuSDkLoger.e(TAG, "getSkus-->" + new Gson().toJson(purchase.getProducts()));
                                List<String> skus = purchase.getProducts();
                                if (skus != null && skus.size() > 0) {
                                    for (String sku : skus) {
                                        // The keys of googlePayMap are what setProductId receives
                                        // and its values are Google product ids, so the scan
                                        // compares values; if several keys match, the last one
                                        // iterated is kept.
                                        for (String productid : Constant.getgooglePayMap().keySet()) {
                                            if (sku.equals(Constant.getgooglePayMap().get(productid))) {
                                                mOrder.setProductId(productid);
                                                UniuSDkLoger.e(TAG, "getSkus-->" + productid);
                                            }
                                        }
                                        // googleAmountMap is keyed by Google product id, so this
                                        // scan is a key lookup; an id found in neither map still
                                        // posts a message, with mOrder left as it was.
                                        for (String productid : Constant.getgoogleAmountMap().keySet()) {
                                            if (sku.equals(productid)) {
                                                String amount = Constant.getgoogleAmountMap().get(productid);
                                                UniuSDkLoger.e(TAG, "constantamount-->" + amount);

                                                // The amount text becomes an integer: for the one
                                                // listed package name the IDR suffix turns into two
                                                // zeros, so 15000IDR gives 1500000; otherwise dots
                                                // and dollar signs are dropped, so $0.99 gives 099
                                                // and then 99. Text that is still not a number
                                                // throws NumberFormatException.
                                                int constantamount = Integer.valueOf(
                                                        mAct.getPackageName().equals("com.uniu.dance.happy.id") ? amount.replace("IDR", "00") : amount.replace(".", "").replace("$", ""));
                                                mOrder.setAmount("" + constantamount);
                                                UniuSDkLoger.e(TAG, "getSkus-->" + constantamount);
                                            }
                                        }
                                        // The purchase travels as Gson JSON inside a Bundle, and
                                        // the message is handled later on the main looper.
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("sku", sku);
                                        bundle.putString("purchase", new Gson().toJson(purchase));
                                        msg.setData(bundle);
                                        UniuSDkLoger.e(TAG, "mHandler-->");
                                        mHandler.sendMessage(msg);
                                    }
                                }


                            }
                        }
                    }
                });
    }

    /**
     * Same flow as NewqueryCachedPurchases, through the string-typed query and getSkus; here each
     * product id is wrapped in try/catch, so an unparsable amount is logged and the loop goes on
     * to the next id.
     */
    public void queryCachedPurchases() {
        UniuSDkLoger.e(TAG, "queryCachedPurchases");
        mBillingClient.queryPurchasesAsync("inapp",
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (null != list && list.size() > 0) {
                                UniuSDkLoger.e(TAG, "list.size()=" + list.size());
                                for (Purchase purchase : list) {
                                    UniuSDkLoger.e(TAG, "PurchasesResult-->" + purchase.toString());
                                    UniuSDkLoger.e(TAG, "getSkus-->" + new Gson().toJson(purchase.getSkus()));
                                    ArrayList<String> skus = purchase.getSkus();
                                    if (skus != null && skus.size() > 0) {
                                        for (String sku : skus) {
                                            try {
                                                //返回商品id
                                                for (String productid : Constant.getgooglePayMap().keySet()) {
                                                    if (sku.equals(Constant.getgooglePayMap().get(productid))) {
                                                        mOrder.setProductId(productid);
                                                        UniuSDkLoger.e(TAG, "getSkus-->" + productid);
                                                    }
                                                }
                                                //返回金额
                                                for (String productid : Constant.getgoogleAmountMap().keySet()) {
                                                    if (sku.equals(productid)) {
                                                        String amount = Constant.getgoogleAmountMap().get(productid);
                                                        UniuSDkLoger.e(TAG, "constantamount-->" + amount);
                                                        int constantamount = Integer.valueOf(
                                                                mAct.getPackageName().equals("com.uniu.dance.happy.id") ? amount.replace("IDR", "00") : amount.replace(".", "").replace("$", ""));
                                                        mOrder.setAmount("" + constantamount);
                                                        UniuSDkLoger.e(TAG, "getSkus-->" + constantamount);
                                                    }
                                                }
                                                Message msg = Message.obtain();
                                                msg.what = 1;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("sku", sku);
                                                bundle.putString("purchase", new Gson().toJson(purchase));
                                                msg.setData(bundle);
                                                UniuSDkLoger.e(TAG, "mHandler-->");
                                                mHandler.sendMessage(msg);
                                            } catch (Exception e) {
                                                UniuSDkLoger.e(TAG, "Exception-->");
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 购买成功通知后台
     *
     * @param purchase
     * @param skuid
     */
    private void purchasedSuccToServer(Purchase purchase, String skuid) {
        // Shows the loading dialog, then hands the purchase, the Google product id and the current
        // mOrder to PayMgr with the boolean false; the subscriber then decides whether to consume.
        UniuSDkLoger.e(TAG, "purchasedSuccToServer");
        LoadingDialog.show(mAct);

        PayMgr.getInstance().pay(mAct, purchase, skuid, mOrder, false, new Subscriber<PayModel>() {

            @Override
            public void onCompleted() {
                UniuSDkLoger.e(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                UniuSDkLoger.e(TAG, "purchasedSuccToServer-->error-->" + e.getMessage());
                // Any error from the report maps to the localized network_error text.
                String error = "network_error";
                error = LanguageBean.getLanguage(error);
                LoadingDialog.hideLoading();
                showTextToast(error);
            }

            @Override
            public void onNext(final PayModel payModel) {
                UniuSDkLoger.e(TAG, "onNext");
                LoadingDialog.hideLoading();
                UniuSDkLoger.e(TAG, payModel.toString());

                // Result 0 is the server's acceptance, and only then is the purchase consumed; any
                // other result shows the server's message and leaves the purchase owned, so a
                // later SupplementPay call finds and reports it again.
                if (payModel.getResult() == 0) {
                    comsumePurchase(purchase);
                } else {
                    LoadingDialog.hideLoading();
                    showTextToast(payModel.getMessage());
                }
            }
        });
    }

    /**
     * Wraps the text in a type 2 message under the key ToastMsg and queues it on mHandler.
     */
    public void showTextToast(final String msg) {
        Message message = Message.obtain();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("ToastMsg", msg);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Only logs the update; the shown code starts no purchase flow, so purchases reach this class
     * through the two queries instead.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {

        UniuSDkLoger.e(TAG, "onPurchasesUpdated,responseCode-->" + billingResult.getResponseCode() + "-->" + billingResult.getDebugMessage());

    };

    /**
     * 消耗型商品消耗Listener
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        /**
         * 消耗型商品消耗的回调
         * @param billingResult
         * @param s
         */
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {

            UniuSDkLoger.e(TAG, "comsumePurchase:" + billingResult.getResponseCode() + "--" + billingResult.getDebugMessage());
            UniuSDkLoger.e(TAG, "onConsumeResponse-->purchaseToken:" + s);

            // OK means Play consumed the purchase token, which lets the product be bought again;
            // the localized success or failure text is queued either way.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                String error = "usersys_pay_succ";
                error = LanguageBean.getLanguage(error);
                showTextToast(error);
                UniuSDkLoger.e(TAG, "onConsumeResponse-->purchaseToken:" + s);
            } else {
                String error = "usersys_pay_fail";
                error = LanguageBean.getLanguage(error);
                showTextToast(error);
            }

        }
    };

    /**
     * Consumes by purchase token alone; the result arrives later in consumeResponseListener.
     */
    private void comsumePurchase(Purchase purchase) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams params = builder.build();
        mBillingClient.consumeAsync(params, consumeResponseListener);
    }

}
