/*
 * Replays Google Play subscriptions the user still holds, reports each one to the game server
 * through PayMgr with the boolean argument true, and acknowledges it once the server accepts it.
 * SupplementPay connects the shared billing client, and the first setup result picks one of two
 * subscription queries. Each owned product id is matched against the configured subscription list
 * to fill the shared mOrder, then passed on as a handler message so that reporting starts on the
 * main thread. A server result of 0 leads to acknowledgePurchase unless the purchase is already
 * acknowledged, and the outcome is queued as a localized message.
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
import com.android.billingclient.api.BillingResult;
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

public class GoogleSupplementSubscribePay {

    private final static String TAG = "GoogleSupplementSubscribePay";
    /**
     * One shared instance created by getInstance; its activity, order, client and flag carry over
     * between SupplementPay calls.
     */
    private static GoogleSupplementSubscribePay mInstance;
    private Activity mAct;
    private OrderInfo mOrder;
    /**
     * Created on the first SupplementPay call from that call's activity and kept for every later
     * query and acknowledgement.
     */
    private BillingClient mBillingClient = null;
    private Toast mToast = null;
    /**
     * Main-looper handler: a type 1 message holds the Google product id under sku and the Gson
     * JSON of the purchase under purchase, which is decoded back into a Purchase before reporting.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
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
     * Lets only the first setup result after each SupplementPay call run a query; set there and
     * cleared in the callback.
     */
    private boolean ispay = true;


    public static GoogleSupplementSubscribePay getInstance() {
        // The unlocked check avoids synchronizing once the instance exists; the locked check stops
        // two waiting threads from both creating one.
        if (mInstance == null) {
            synchronized (GoogleSupplementSubscribePay.class) {
                if (mInstance == null) {
                    mInstance = new GoogleSupplementSubscribePay();
                }
            }
        }
        return mInstance;
    }

    private GoogleSupplementSubscribePay() {

    }

    /**
     * Must be called first: the query methods rely on the client, order and activity it stores.
     */
    public void SupplementPay(Activity act, OrderInfo order) {
        this.mAct = act;
        this.mOrder = order;
        // Later calls reuse the existing client, so only the first activity is used to build it.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(act).setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        ispay = true;

        UniuSDkLoger.e(TAG, "startConnection");

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult result) {
                UniuSDkLoger.e(TAG, "startConnection " + ispay);
                // With the flag already false, a further setup callback skips the query entirely.
                if (ispay) {
                    ispay = false;
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        UniuSDkLoger.e(TAG, "startConnection success  addpay");
                        // The feature check result only selects the query style: OK picks
                        // QueryPurchasesParams, anything else the older string form.
                        BillingResult billingResult = mBillingClient.isFeatureSupported("fff");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            NewqueryCachedPurchases();
                        } else {
                            queryCachedPurchases();
                        }
                    } else {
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
     * Queries owned subscriptions through QueryPurchasesParams; for every product id it fills
     * mOrder from the matching bean and posts one type 1 message. A non-OK result or an empty list
     * posts nothing.
     */
    public void NewqueryCachedPurchases() {

        UniuSDkLoger.e(TAG, "NewqueryCachedPurchases");
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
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
                                        // Each GoogleSubscribeBean pairs a Google product id with
                                        // an internal product id and an amount, so one match sets
                                        // both fields of mOrder; with several matches the last
                                        // wins, and no match still posts the message with mOrder
                                        // unchanged.
                                        for (GoogleSubscribeBean subscribeBean : Constant.getgoogleSubscribePayList()) {
                                            if (sku.equals(subscribeBean.getGoogleid())) {
                                                mOrder.setProductId(subscribeBean.getProductid());
                                                UniuSDkLoger.e(TAG, "getSkus-->" + subscribeBean.getProductid());

                                                String amount =subscribeBean.getAmount();
                                                UniuSDkLoger.e(TAG, "constantamount-->" + amount);

                                                // Same conversion as the in-app path: for the one
                                                // listed package name IDR becomes 00, so 50000IDR
                                                // gives 5000000; elsewhere dots and dollar signs are
                                                // removed, so $4.99 gives 499. A value left
                                                // non-numeric throws NumberFormatException.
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
                                    }
                                }


                            }
                        }
                    }
                });
    }

    /**
     * String-typed variant of NewqueryCachedPurchases using getSkus; each product id is handled
     * inside try/catch, so a parse error is logged and the remaining ids are still processed.
     */
    public void queryCachedPurchases() {
        UniuSDkLoger.e(TAG, "queryCachedPurchases");
        mBillingClient.queryPurchasesAsync("subs",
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
                                                for (GoogleSubscribeBean subscribeBean : Constant.getgoogleSubscribePayList()) {
                                                    if (sku.equals(subscribeBean.getGoogleid())) {
                                                        mOrder.setProductId(subscribeBean.getProductid());
                                                        UniuSDkLoger.e(TAG, "getSkus-->" + subscribeBean.getProductid());

                                                        String amount = subscribeBean.getAmount();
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
        // Shows the loading dialog and sends the purchase, the Google product id and mOrder to
        // PayMgr; the call matches the in-app path except that the boolean passed is true.
        UniuSDkLoger.e(TAG, "purchasedSuccToServer");
        LoadingDialog.show(mAct);

        PayMgr.getInstance().pay(mAct, purchase, skuid, mOrder, true, new Subscriber<PayModel>() {

            @Override
            public void onCompleted() {
                UniuSDkLoger.e(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                UniuSDkLoger.e(TAG, "purchasedSuccToServer-->error-->" + e.getMessage());
                // A failed report shows the localized network_error text.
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

                // Only a result of 0 leads to acknowledgement; otherwise the server's message is
                // shown and the purchase stays unacknowledged for a later SupplementPay call to
                // report again.
                if (payModel.getResult() == 0) {
                    AcknowledgePurchase(purchase);
                } else {
                    LoadingDialog.hideLoading();
                    showTextToast(payModel.getMessage());
                }
            }
        });
    }


    /**
     * Logs the update and nothing more; subscriptions are picked up by the two queries.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {

        UniuSDkLoger.e(TAG, "onPurchasesUpdated,responseCode-->" + billingResult.getResponseCode() + "-->" + billingResult.getDebugMessage());

    };


    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // Shows localized success text when Play accepted the acknowledgement, and failure
            // text for any other code.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                String error = "usersys_pay_succ";
                error = LanguageBean.getLanguage(error);
                showTextToast(error);
            } else {
                String error = "usersys_pay_fail";
                error = LanguageBean.getLanguage(error);
                showTextToast(error);
            }

        }
    };

    /**
     * Already acknowledged purchases are skipped, so no result message is queued for them; Play
     * refunds purchases left unacknowledged, which is why the server-accepted ones are
     * acknowledged here.
     */
    private void AcknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Packs the text under the key ToastMsg into a type 2 message and queues it on mHandler.
     */
    public void showTextToast(final String msg) {
        Message message = Message.obtain();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("ToastMsg", msg);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

}
