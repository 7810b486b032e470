/*
 * Loads the platform user's details, sending the user token and device udid as headers, and keeps
 * the parsed model for getPlatformUser.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;

class ImplPlatformUserProvider {

    public ImplPlatformUserModel platformUser;

    public void loadUser() {
        Request.get()
                .header("MTOKEN", ImplOpeProvider.getInstance().getUser().token)
                .header("mudid", ImplOpeProvider.getInstance().getDevice().udid)
                .api(ImplApiProvider.url("info", "user-detail"))
                .execute(ImplPlatformUserModel.class, result -> {
                    // Assigned from the result data on each callback; before the first callback
                    // getPlatformUser returns null.
                    platformUser = result.data();
                    AlLog.v("[DLL-%s] After ImplPlatformUserProvider init: %s", DLLImplApk.singleton().getVersionSymbol(),
                            platformUser.toString());
                });
    }

    public ImplPlatformUserModel getPlatformUser() {
        return platformUser;
    }
}
