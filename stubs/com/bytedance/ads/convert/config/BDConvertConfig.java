/*
 * Stand-in for the ad-conversion SDK's init config (com.bytedance.ads.convert, not available here).
 */
package com.bytedance.ads.convert.config;

public class BDConvertConfig {

    public interface OaidCallback {
        String getOaid();
    }

    public interface AndroidIdCallback {
        String getAndroidId();
    }

    public boolean autoSendLaunchEvent;
    public boolean enableOAID;
    public OaidCallback oaidCallback;
    public AndroidIdCallback androidIdCallback;

    public void setAutoSendLaunchEvent(boolean value) {
        autoSendLaunchEvent = value;
    }

    public void setEnableLog(boolean value) {
    }

    public void setPlaySessionEnable(boolean value) {
    }

    public void setEnableOAID(boolean value) {
        enableOAID = value;
    }

    public void setCustomOaidCallback(OaidCallback callback) {
        oaidCallback = callback;
    }

    public void setCustomAndroidIDCallback(AndroidIdCallback callback) {
        androidIdCallback = callback;
    }

    @Override
    public String toString() {
        return "BDConvertConfig{enableOAID=" + enableOAID
                + ", customOaid=" + (oaidCallback == null ? null : oaidCallback.getOaid())
                + ", androidId=" + (androidIdCallback == null ? null : androidIdCallback.getAndroidId()) + '}';
    }
}
