/*
 * Stand-in for the ad-conversion SDK's event reporter (com.bytedance.ads.convert, not available
 * here): logs under the tag "BDConvert" the event the SDK would send.
 */
package com.bytedance.ads.convert.event;

import android.util.Log;

import com.bytedance.ads.convert.BDConvert;

public class ConvertReportHelper {

    public static void onEventRegister(String method, boolean success) {
        Log.i(BDConvert.TAG, "event register method=" + method + " success=" + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String price,
                                       String currency, boolean success, int quantity) {
        Log.i(BDConvert.TAG, "event purchase type=" + type + " name=" + name + " id=" + id + " num=" + num
                + " price=" + price + currency + " success=" + success + " quantity=" + quantity);
    }
}
