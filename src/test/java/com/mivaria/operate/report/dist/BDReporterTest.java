/*
 * Tests BDReporter's gate on the config's "sem" section and its OAID lookup. fetchSem sets or
 * removes that section on OperateServer and refetches config through OperateProvider. sent reads
 * back what reached the SDK from the "BDConvert" log tag. Reports made while the gate is closed
 * must leave that log empty.
 */
package com.mivaria.operate.report.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mivaria.operate.OperateTestBase;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.support.AlResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

public class BDReporterTest extends OperateTestBase {

    private void fetchSem(JSONObject sem) throws Exception {
        if (sem == null) server.games.get("sanguo").remove("sem");
        else server.games.get("sanguo").put("sem", sem);
        boolean[] done = {false};
        OperateProvider.get().fetchConfig(r -> done[0] = true);
        await(() -> done[0]);
    }

    private static List<String> sent() {
        return ShadowLog.getLogsForTag("BDConvert").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void fetchOaidWithoutOaidFailsWithCode3OnTheMainThread() throws Exception {
        // Slot 0 gets the result, slot 1 whether the callback ran on the main looper.
        Object[] got = {null, null};
        BDReporter.fetchOaid(activity, r -> {
            got[0] = r;
            got[1] = Looper.myLooper() == Looper.getMainLooper();
        });
        await(() -> got[0] != null);
        AlResult<?> result = (AlResult<?>) got[0];
        assertEquals(3, result.code());
        assertFalse(result.success());
        assertTrue(result.message().startsWith("bdOaId:"));
        assertEquals(true, got[1]);
    }

    @Test
    public void reportsReachTheSdkOnlyWhenSemEnabled() throws Exception {
        // Reflection clears the private config field so the first check runs with no config
        // loaded.
        Field config = OperateProvider.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(OperateProvider.get(), null);
        // Reporting counts as disabled with no config, with sem absent, and with sem.enabled
        // false.
        assertTrue(BDReporter.isReportDisabled());
        BDReporter.initSdk(activity);
        fetchSem(null);
        assertTrue(BDReporter.isReportDisabled());
        BDReporter.initSdk(activity);
        fetchSem(new JSONObject().put("enabled", false));
        assertTrue(BDReporter.isReportDisabled());
        BDReporter.initSdk(activity);
        BDReporter.reportRegister(true);
        BDReporter.reportPurchase(new OrderModel("Gems"), 0, "600", 1);
        assertTrue(sent().isEmpty());

        fetchSem(new JSONObject().put("enabled", true));
        assertFalse(BDReporter.isReportDisabled());
        BDReporter.initSdk(activity);
        BDReporter.reportRegister(false);
        BDReporter.reportRegister(true);
        // The 1 passed here gives success=false in the logged line; the earlier call with 0 was
        // made while disabled and logged nothing.
        BDReporter.reportPurchase(new OrderModel("Gems"), 1, "600", 2);
        List<String> sent = sent();
        // Index 2 is the second register call and index 3 the purchase, whose line carries name,
        // price and quantity.
        assertEquals(4, sent.size());
        assertEquals("event register method=phone success=true", sent.get(2));
        assertTrue(sent.get(3).contains("name=Gems") && sent.get(3).contains("price=600") && sent.get(3).contains("success=false quantity=2"));
    }
}
