/*
 * Stand-in for the Quick channel SDK's payment service (the SDK itself can't be had). No money
 * moves here: every order is answered unpaid (PayNotifier.onFailed), unless a test's own call
 * setPaid(true) makes the player pay.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment instance = new Payment();
    private boolean paid;

    public static Payment getInstance() { return instance; }

    public void setPaid(boolean paid) { this.paid = paid; }

    public void pay(Activity activity, final OrderInfo order, GameRoleInfo role) {
        Log.d(Sdk.TAG, "pay " + order + " role " + role);
        Sdk.main.post(() -> {
            if (paid) {
                QuickSDK.getInstance().payNotifier.onSuccess("Q" + order.getCpOrderID(), order.getCpOrderID(), order.getExtrasParams());
            } else {
                QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), "unpaid", "");
            }
        });
    }
}
