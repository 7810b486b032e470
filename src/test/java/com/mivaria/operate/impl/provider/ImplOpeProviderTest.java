/*
 * Checks ImplOpeProvider against OperateServer. init loads config, the platform user and the
 * message list, makes a banner request, and fills device fields. A config reply lacking the
 * requested sections fails and leaves the held config object in place. The device model's
 * same-account and same-uid checks follow changes to the base class's account and uid.
 */
package com.mivaria.operate.impl.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mivaria.operate.OperateTestBase;
import com.mivaria.operate.support.AlResult;

import org.json.JSONObject;
import org.junit.Test;

public class ImplOpeProviderTest extends OperateTestBase {

    @Test
    public void initLoadsConfigUserMessagesAndBanner() throws Exception {
        ImplOpeProvider ope = ImplOpeProvider.getInstance();
        AlResult<?>[] told = {null};
        ope.init(r -> told[0] = r);
        // Both are awaited, since the init callback alone does not show that the banner request
        // was made.
        await(() -> told[0] != null && server.hits("banner/recall") == 1);
        assertTrue(told[0].success());
        assertEquals("Three Kingdoms", ope.getConfig().basic.name);
        assertEquals("c1", ope.getConfig().basic.clientId);
        // The seeded basic section has no request-time field, and -1 is the value read in its
        // absence.
        assertEquals(-1, ope.getConfig().basic.activityReqTime);
        assertEquals("Box", ope.getConfig().vendingApp.downloadModel.appName);
        assertEquals("10001", ope.getPlatformUser().uid);
        assertEquals(1, server.hits("message/list"));
        JSONObject device = new JSONObject(ope.getDevice().getDevice());
        assertTrue(device.has("IS_EMULATOR") && device.has("HAS_ISULAD"));
        assertEquals(7, ope.getDevice().mainVersionCode);
        assertEquals("token-1", ope.getDevice().devBody.get("token"));
    }

    @Test
    public void configWithoutAskedSectionsFailsAndKeepsThePreviousOne() throws Exception {
        ImplOpeProvider ope = ImplOpeProvider.getInstance();
        AlResult<?>[] told = {null};
        ope.config.fetchConfig(r -> told[0] = r);
        await(() -> told[0] != null);
        ImplConfigModel before = ope.getConfig();
        // The game now has only a sem section, without the sections the first fetch used.
        server.games.put("sanguo", new JSONObject().put("sem", new JSONObject()));
        told[0] = null;
        ope.config.fetchConfig(r -> told[0] = r);
        await(() -> told[0] != null);
        assertFalse(told[0].success());
        assertSame(before, ope.getConfig());
    }

    @Test
    public void sameAccountAndUidFollowWhatWasStored() {
        ImplDeviceModel device = ImplOpeProvider.getInstance().getDevice();
        refresh();
        assertTrue(device.isSameAccount() && device.isSameUid());
        account = "caocao";
        uid = "10002";
        refresh();
        assertFalse(device.isSameAccount());
        assertFalse(device.isSameUid());
        // An empty account counts as the same account.
        account = "";
        refresh();
        assertTrue(device.isSameAccount());
        ImplAccountProvider.saveAccount("caocao", null);
        assertFalse(ImplAccountProvider.isSameUid());
    }
}
