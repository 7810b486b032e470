/*
 * Connects this app to the ByteDance conversion SDK. It fetches an OAID on a background thread,
 * initialises the SDK from the server-supplied SEM config, and forwards register and purchase
 * conversions. initSdk and both report methods start with isReportDisabled, so they do nothing
 * unless a config with an enabled semConfig is present. fetchOaid does not read that config. Its
 * listener is called on the main handler, with either the id or a failure result with code 3.
 */
package com.mivaria.operate.report.dist;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.ads.convert.flat.k.a_2;
import com.bytedance.ads.convert.flat.k.b_2;
import com.bytedance.ads.convert.flat.k.d_2;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BDReporter {

    /**
     * This is the most time, in milliseconds, that fetchOaid waits on the submitted future. When
     * the time runs out, get throws and the failure branch in the catch runs.
     */
    public static final int OA_TIMEOUT_MILLIS = 3000;

    /**
     * The blocking wait runs on a new thread so that the caller is never stalled. The result
     * always reaches the listener through deliver, on the main thread.
     */
    public static void fetchOaid(final Context context, final AlListener<String> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final b_2 task = new b_2(new b_2.a_2(context));
                try {
                    // The work is submitted only when flag e changes from false to true on this
                    // new object. The future is stored in f.
                    if (task.e.compareAndSet(false, true)) {
                        task.f = com.bytedance.ads.convert.flat.o.a_2.b.b().submit(new a_2(task));
                    }

                    // The code waits only when g is still null and a future exists. In every other
                    // case it falls through to the failure result.
                    if (task.g == null && task.f != null) {
                        // A timeout, an interruption or an execution failure raised by get is
                        // handled in the catch below.
                        final d_2 deviceInfo = task.f.get(OA_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                        String oaId = deviceInfo == null ? "" : deviceInfo.a;
                        AlLog.v("[BD-CONVERTOR] BD-SDK oaId: %s", oaId);
                        // A null or empty value counts as a failure. So an OK result always
                        // carries a non-empty id.
                        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.a)) {
                            deliver(new AlResult<>(AlResult.OK, deviceInfo.a));
                            return;
                        }
                    }
                    deliver(new AlResult<>(3, false, "bdOaId:fail to get tt oaId"));
                } catch (Throwable throwable) {
                    // On any error, the pending future is cancelled with interruption, so its work
                    // stops after a timeout.
                    if (task.f != null) {
                        task.f.cancel(true);
                    }
                    // When g is set, the error message is written into its field h.
                    d_2 deviceInfo = task.g;
                    if (deviceInfo != null) {
                        deviceInfo.h = throwable.getMessage();
                    }
                    AlLog.v("[BD-CONVERTOR] get tt oaId error: %s", throwable.getMessage());
                    deliver(new AlResult<>(3, false, "bdOaId:" + throwable.getMessage()));
                }
            }

            // Posting to the main handler makes the listener run on the main thread, whichever
            // thread produced the result.
            public final void deliver(final AlResult<String> result) {
                AlContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true when the config, its semConfig or its enabled flag is missing. For example, a
     * null semConfig disables every report.
     */
    public static boolean isReportDisabled() {
        ConfigModel configModel = OperateProvider.get().getConfig();
        ConfigModel.SemConfig conf = configModel == null ? null : configModel.semConfig;
        return conf == null || !conf.enabled;
    }

    public static void initSdk(Activity activity) {
        if (isReportDisabled()) return;
        // getConfig is called again here and dereferenced directly. This relies on it returning
        // the same non-null config that isReportDisabled just checked.
        ConfigModel.SemConfig conf = OperateProvider.get().getConfig().semConfig;
        AlLog.v("[BD-CONVERTOR] ####### init BD sdk with config: %s(ttOAIDEnabled)", conf.ttOaidEnabled);

        BDConvertConfig bdConfig = new BDConvertConfig();
        bdConfig.setAutoSendLaunchEvent(true);
        bdConfig.setEnableLog(AlLog.debuggable());
        bdConfig.setPlaySessionEnable(true);
        // Either the SDK reads the OAID itself, or it gets the device provider's OAID through a
        // callback with its own lookup turned off.
        if (conf.ttOaidEnabled) {
            bdConfig.setEnableOAID(true);
        } else {
            bdConfig.setCustomOaidCallback(() -> {
                String oaId = OperateProvider.get().getDevice().getOaid();
                AlLog.v("[BD-CONVERTOR] set custom oaid for BD sdk: %s", oaId);
                return oaId;
            });
            bdConfig.setEnableOAID(false);
        }

        bdConfig.setCustomAndroidIDCallback(() -> OperateProvider.get().getDevice().getAndroidId());
        // The application context goes to the SDK, and the activity is passed as the third
        // argument.
        BDConvert.INSTANCE.init(activity.getApplicationContext(), bdConfig, activity);
    }

    public static void reportRegister(boolean success) {
        if (isReportDisabled()) return;

        // Failed registrations are not reported.
        if (success) {
            AlLog.v("[BD-CONVERTOR] ####### onEventRegister");
            ConvertReportHelper.onEventRegister("phone", true);
        }
    }

    public static void reportPurchase(OrderModel order, int code, String bdPriceInCents, int quantity) {
        if (isReportDisabled()) return;

        AlLog.v("[BD-CONVERTOR] ####### onPurchase");
        // A code of 0 marks the purchase as successful. The price string in cents and the quantity
        // are passed through unchanged, and the currency is the yuan sign.
        ConvertReportHelper.onEventPurchase(
                "game_item",
                order.getProductName(),
                "",
                1,
                bdPriceInCents,
                "¥",
                code == 0,
                quantity
        );
    }
}
