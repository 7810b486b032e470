/*
 * Checks that ImplPlatformCodeProvider keeps its client code in static fields and reuses it until
 * expireAt passes or the account changes. Failures must come back as BAD with empty data and must
 * not be cached. Each case is counted through passport/client-code requests on OperateServer.
 */
package com.mivaria.operate.impl.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.mivaria.operate.OperateTestBase;
import com.mivaria.operate.support.AlResult;

import org.junit.Test;

public class ImplPlatformCodeProviderTest extends OperateTestBase {

    private AlResult<String> fetch() throws Exception {
        Object[] got = {null};
        ImplPlatformCodeProvider.fetchCode(r -> got[0] = r);
        await(() -> got[0] != null);
        // got is an Object array, so the stored result is cast back to AlResult<String>.
        @SuppressWarnings("unchecked") AlResult<String> result = (AlResult<String>) got[0];
        return result;
    }

    @Test
    public void codeIsReusedUntilExpiry() throws Exception {
        String code = fetch().data();
        assertEquals(code, fetch().data());
        assertEquals(1, server.hits("passport/client-code"));
        assertEquals(server.codes.get(code).getLong("expire_at"), ImplPlatformCodeProvider.expireAt);

        // One second in the past, in epoch seconds like the server's expire_at, so the cached code
        // counts as expired.
        ImplPlatformCodeProvider.expireAt = System.currentTimeMillis() / 1000 - 1;
        String renewed = fetch().data();
        assertNotEquals(code, renewed);
        assertEquals(2, server.hits("passport/client-code"));
    }

    @Test
    public void anotherAccountFetchesAgainAndFailuresGiveBadEmpty() throws Exception {
        String code = fetch().data();
        account = "caocao";
        refresh();
        assertNotEquals(code, fetch().data());
        assertEquals(2, server.hits("passport/client-code"));

        account = "sunquan";
        refresh();
        server.failing.add("passport/client-code");
        AlResult<String> failed = fetch();
        assertFalse(failed.success());
        assertEquals(AlResult.BAD, failed.code());
        assertEquals("", failed.data());
        assertFalse(fetch().success());
        // Four requests: the first two codes and both failing fetches, so a failed fetch stores
        // nothing to reuse.
        assertEquals(4, server.hits("passport/client-code"));
    }
}
