/*
 * Runs a purchase in two steps. pay hands the request to the channel with the current channel
 * number added. toGetOrder asks the aggregator server for an order id on a background thread, then
 * on the main thread records the order as paying and starts the channel's payment.
 * getPayingProductId lets MLSDK.onResult name the product when code 10 arrives. Failures come back
 * through MLSDK.onResult: 5 without a verified user, 11 when the order is refused or the request
 * fails.
 */
package com.melredor;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKTools;
import com.melredor.sdk.QuickUSDK;
import com.melredor.sdk.verify.MelreDorToken;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Payment front: the channel's pre-pay step gets an order id from the aggregator's server for the
 * verified user, then the channel's payment runs with it. Results come back as MLSDK.onResult.
 */
public class MelreDorPay {
    private static final String TAG = "MelreDorPay";
    private static MelreDorPay instance;
    private MLPayParams paying;

    public static MelreDorPay getInstance() {
        if (instance == null) {
            instance = new MelreDorPay();
        }
        return instance;
    }

    public void pay(Activity activity, MLPayParams data) {
        Map<String, String> extParams = new LinkedHashMap<>();
        // 0 when the params file was not loaded.
        extParams.put("channel", String.valueOf(MLSDK.getInstance().getCurrChannel()));
        QuickUSDK.getInstance().toChannelPayExt(activity, data, extParams);
    }

    /** The product of the order being paid, or null. */
    public String getPayingProductId() {
        return paying == null ? null : paying.getProductId();
    }

    public void toGetOrder(Activity activity, final MLPayParams data, Map extParams) {
        MelreDorToken user = MLSDK.getInstance().getUToken();
        if (user == null) {
            // An order belongs to a verified user; without one there is nothing to pay for.
            MLSDK.getInstance().onResult(5, "The sdk is not logined.");
            return;
        }
        final Map<String, String> form = new LinkedHashMap<>();
        form.put("userId", user.getUserID());
        form.put("token", user.getToken());
        form.put("productId", data.getProductId());
        form.put("productName", data.getProductName());
        form.put("price", String.valueOf(data.getPrice()));
        form.put("currency", data.getCurrency());
        form.put("buyNum", String.valueOf(data.getBuyNum()));
        form.put("serverId", data.getServerId());
        form.put("roleId", data.getRoleId());
        form.put("extension", data.getExtension());
        // Extra params are added last. A key already in the form, such as price, is overwritten in
        // place, and a null value becomes the text "null".
        for (Object key : extParams.keySet()) {
            form.put(String.valueOf(key), String.valueOf(extParams.get(key)));
        }
        final String url = MLSDK.getInstance().getServerUrl() + "/pay/order";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject(MLSDKTools.httpPost(url, form));
                    // A missing code counts as -1, so only an explicit 0 is accepted.
                    if (answer.optInt("code", -1) != 0) {
                        MLSDK.getInstance().onResult(11, "order refused: " + answer.optString("msg"));
                        return;
                    }
                    // getString throws when orderId is absent, which lands in the catch as code
                    // 11.
                    data.setOrderID(answer.getString("orderId"));
                    Log.d(TAG, "order " + data.getOrderID() + " for " + data.getProductId());
                    MLSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the main thread just before the channel payment starts, so a
                            // later code-10 result reports this product.
                            paying = data;
                            QuickUSDK.getInstance().pay(data);
                        }
                    });
                } catch (Exception e) {
                    MLSDK.getInstance().onResult(11, "order failed: " + e);
                }
            }
        }, "MelreDorPay-order").start();
    }
}
