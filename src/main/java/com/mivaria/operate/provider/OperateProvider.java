package com.mivaria.operate.provider;

import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplDeviceModel;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.Request;

/**
 * The operate layer's own config (the conf "sem" section) beside the device ImplOpeProvider holds.
 */
public class OperateProvider {

    private static final OperateProvider INSTANCE = new OperateProvider();

    public static OperateProvider get() {
        return INSTANCE;
    }

    private ConfigModel config;

    /** Null until a fetch succeeds; a failed fetch keeps the config there was. */
    public ConfigModel getConfig() {
        return config;
    }

    public ImplDeviceModel getDevice() {
        return ImplOpeProvider.getInstance().getDevice();
    }

    public void fetchConfig(final AlListener<Void> listener) {
        Request.post()
                .api(ImplApiProvider.url("conf"))
                .params("source", "operate")
                .body("func", "sem")
                .body(getDevice().devBody)
                .execute(ConfigModel.class, result -> {
                    if (result.success()) config = result.data();
                    listener.onFinished(new AlResult<>(result));
                });
    }
}
