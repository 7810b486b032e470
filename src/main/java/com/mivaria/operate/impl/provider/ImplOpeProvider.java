/*
 * Single shared holder of the SDK's providers and models, reached through getInstance. init runs
 * the startup sequence. User and device are refreshed first because the config fetch and the
 * platform user load read the token, udid and device body they produce. Then config is fetched,
 * the platform user is loaded, the message controller is started and recall banners are loaded.
 * The listener passed to init hears only about the config fetch.
 */
package com.mivaria.operate.impl.provider;

import android.app.Activity;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.message.MessageController;
import com.mivaria.operate.impl.message.recall.RecallBannerProvider;
import com.mivaria.operate.support.AlListener;

public class ImplOpeProvider {

    @Deprecated
    public static String apiPath(String path) {
        // Plain concatenation of the host's apiStk prefix and path.
        return DLLImplApk.singleton().getProvider().apiStk() + path;
    }

    /**
     * Built at class load; the constructor is public, but the code shown here reaches the instance
     * through getInstance.
     */
    public static final ImplOpeProvider INSTANCE = new ImplOpeProvider();

    public static ImplOpeProvider getInstance() {
        return INSTANCE;
    }

    public final ImplDeviceModel device;

    public final ImplUserModel user;

    public final ImplConfigProvider config;

    public final ImplPlatformUserProvider platformUser;

    public final ImplTimeMachine timeMachine;

    public final MessageController messageController;

    public final RecallBannerProvider recallBanner;

    public ImplOpeProvider() {
        device = new ImplDeviceModel();
        user = new ImplUserModel();
        config = new ImplConfigProvider();
        platformUser = new ImplPlatformUserProvider();
        timeMachine = new ImplTimeMachine(1L);
        messageController = new MessageController();
        recallBanner = new RecallBannerProvider();
    }

    public void init(AlListener<Void> listener) {
        user.refresh();
        device.refresh();
        config.fetchConfig(listener);
        platformUser.loadUser();
        messageController.start();
        recallBanner.load();
    }

    public ImplDeviceModel getDevice() {
        return device;
    }

    public Activity getGameActivity() {
        return DLLImplApk.singleton().getProvider().gameActivity();
    }

    public ImplPlatformUserModel getPlatformUser() {
        return platformUser.getPlatformUser();
    }

    public ImplTimeMachine getTimeMachine() {
        return timeMachine;
    }

    public ImplUserModel getUser() {
        return user;
    }

    /**
     * Null until the first successful config fetch.
     */
    public ImplConfigModel getConfig() {
        return config.config;
    }

    public void resetMessages() {
        messageController.reset();
    }
}
