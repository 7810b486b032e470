/*
 * Fetches a client code from the passport service and caches it in static fields with its expiry
 * and the account it was issued for. A cached code is reused while it is non-empty, not expired
 * and the user account is unchanged; otherwise a new one is requested.
 */
package com.mivaria.operate.impl.provider;

import android.text.TextUtils;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.Request;

import java.util.Map;

import org.json.JSONObject;

public class ImplPlatformCodeProvider {

    public static String lastAccount = "";

    public static String code;

    public static long expireAt;

    // the expiry time is given in seconds
    public static boolean isExpired(long at) {
        // expireAt 1700 with the clock at 1,700,000,500 ms gives 1700 < 1700, which is false, so
        // the code counts as valid until the next whole second passes.
        return at < System.currentTimeMillis() / 1000L;
    }

    public static void fetchCode(final AlListener<String> l) {
        ImplOpeProvider provider = ImplOpeProvider.getInstance();
        final ImplUserModel user = provider.getUser();
        final String mToken = user.token;

        // A null user account never equals lastAccount, so it always leads to a request.
        if (!TextUtils.isEmpty(code) && !isExpired(expireAt) && lastAccount.equals(user.account)) {
            l.onFinished(new AlResult<>(AlResult.OK, code));
            return;
        }

        String url = ImplApiProvider.url("passport", "client-code");


        // body is the shared devBody map itself, so game_key, way and MTOKEN stay in it for later
        // requests that send devBody.
        Map<String, String> body = ImplOpeProvider.getInstance().getDevice().devBody;
        body.put("game_key", provider.getDevice().gameKey);
        body.put("way", "11");
        body.put("MTOKEN", mToken);
        // The token goes both in a header and in the body.
        Request.post()
                .header("MTOKEN", mToken)
                .api(url)
                .body(body)
                .execute(response -> {
                    if (response.success()) {
                        JSONObject result = response.data().json();
                        JSONObject codeResult = result.optJSONObject("result");
                        if (codeResult != null) {
                            code = codeResult.optString("code");
                            expireAt = codeResult.optLong("expire_at");
                            // The account is recorded with the code it was given.
                            lastAccount = user.account;
                            l.onFinished(new AlResult<>(AlResult.OK, code));
                        } else {
                            // Both failure paths report BAD with an empty code and leave the
                            // cached fields unchanged.
                            l.onFinished(new AlResult<String>(AlResult.BAD, ""));
                        }
                    } else {
                        l.onFinished(new AlResult<String>(AlResult.BAD, ""));
                    }
                });
    }

}
