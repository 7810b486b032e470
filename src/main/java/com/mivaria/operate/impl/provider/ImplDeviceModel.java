/*
 * Holds the device request body from the host provider and values parsed from its "device" JSON.
 * refresh takes the host's body and adds the token and two device flags. It then records account
 * and uid through ImplAccountProvider and extracts the game key, udid, SDK version and host
 * package name. Other providers send devBody with their requests, so refresh has to run before
 * them.
 */
package com.mivaria.operate.impl.provider;

import android.provider.Settings;
import android.text.TextUtils;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.dll.IDLLProvider;
import com.mivaria.operate.impl.support.DLLDevice;
import com.mivaria.operate.impl.support.DLLJson;
import com.mivaria.operate.support.AlContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImplDeviceModel {

    /**
     * Other providers send this map and put entries into it; refresh replaces it with the host's
     * map.
     */
    public Map<String, String> devBody = new HashMap<>();

    public String gameKey = "";

    public String udid = "";

    public String sdkVersion = "";

    public int mainVersionCode;

    public String hostPackageName = "";

    public static void addDeviceFlags(Map<String, String> devBody) {
        String deviceInfoString = devBody.get("device");
        try {
            // If "device" is absent or not valid JSON, the exception is swallowed and the body
            // keeps its old device string.
            JSONObject deviceInfo = new JSONObject(deviceInfoString);
            deviceInfo.put("HAS_ISULAD", DLLDevice.hasIsulad());
            deviceInfo.put("IS_EMULATOR", DLLDevice.isEmulator());
            devBody.put("device", deviceInfo.toString());
        } catch (Exception e) {
            // keep the device info unchanged
        }
    }

    public void refresh() {
        IDLLProvider provider = DLLImplApk.singleton().getProvider();
        devBody = provider.devBody();
        // The token is put in before the flags and parsing, so it is part of the body that later
        // requests send.
        devBody.put("token", provider.getToken());
        addDeviceFlags(devBody);
        DLLJson deviceInfo = new DLLJson(devBody.get("device"));
        // Called on every refresh, which updates the same-account and same-uid flags.
        ImplAccountProvider.saveAccount(deviceInfo.optString("ACCOUNT", ""), deviceInfo.optString("UID", ""));
        gameKey = deviceInfo.optString("GAME_KEY", "");
        udid = deviceInfo.optString("UDID", "");
        sdkVersion = deviceInfo.optString("SDK_VERSION", "");
        if (!TextUtils.isEmpty(sdkVersion)) {
            String[] versions = sdkVersion.split("\\.");
            if (versions.length == 4) {
                mainVersionCode = Integer.parseInt(versions[3]);
            }
        }
        hostPackageName = deviceInfo.optString("HOSTPACKAGENAME", "");
    }

    @Override
    public String toString() {
        return "ImplDeviceModel{" +
                "devBody=" + devBody +
                ", gameKey='" + gameKey + '\'' +
                ", udid='" + udid + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", mainVersionCode=" + mainVersionCode +
                ", hostPackageName='" + hostPackageName + '\'' +
                '}';
    }

    public boolean hasClient() {
        // True when the host body has a "client" key, whatever its value.
        return devBody.containsKey("client");
    }

    public boolean isSameAccount() {
        return ImplAccountProvider.isSameAccount();
    }

    public boolean isSameUid() {
        return ImplAccountProvider.isSameUid();
    }

    public String getDevice() {
        return devBody.get("device");
    }

    /** The OAID the host put in the device JSON, "" without one. */
    public String getOaid() {
        return new DLLJson(getDevice()).optString("OAID", "");
    }

    public String getAndroidId() {
        // Read from system settings at call time, not from the device body.
        return Settings.Secure.getString(AlContext.appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
