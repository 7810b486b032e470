/*
 * Posts a config request for the basic and box sections together with the device body. On success
 * it keeps the parsed ImplConfigModel in the public config field.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.Request;

public class ImplConfigProvider {

    /* CONFIG START */
    public void fetchConfig(AlListener<Void> listener) {
        Request.post()
                .api(ImplApiProvider.url("conf"))
                .params("source", "dll")
                .body("func", "basic,box")
                .body(ImplOpeProvider.getInstance().getDevice().devBody)
                .execute(ImplConfigModel.class, result -> {
                    if (result.success()) {
                        // config is replaced only on success; a failed request keeps the previous
                        // value, which is null before the first success.
                        ImplConfigProvider.this.config = result.data();
                    } else {
                        AlLog.wtf("request dll config failed: %s", result);
                    }
                    // The listener is called after both outcomes, with the request result wrapped.
                    listener.onFinished(new AlResult<>(result));
                });
    }

    public ImplConfigModel config;
    /* CONFIG END */
}
