/*
 * Copies the signed-in user from the host's provider on each refresh. Token and account start
 * empty; uid stays null until the first refresh.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.dll.IDLLProvider;
import com.mivaria.operate.impl.support.DLLJson;

import java.util.Map;

/**
 * The host's signed-in user: its token, uid and the account named in the device JSON.
 */
public class ImplUserModel {

    public String token = "";

    public String uid;

    public String account = "";

    public void refresh() {
        IDLLProvider provider = DLLImplApk.singleton().getProvider();
        token = provider.getToken();
        uid = provider.getUid();
        Map<String, String> body = provider.devBody();
        // The device entry is a JSON string. A missing map, a missing entry or broken JSON each
        // give an empty account.
        account = new DLLJson(body == null ? null : body.get("device")).optString("ACCOUNT", "");
    }

    @Override
    public String toString() {
        return "ImplUserModel{uid='" + uid + "', account='" + account + "'}";
    }
}
