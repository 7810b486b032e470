package com.melredor.sdk;

import android.graphics.Bitmap;

import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

/**
 * The game's listener for everything MLSDK reports. onResult gets the codes listed on QuickUSDK.
 */
public interface MelreDorListener {
    void onResult(int code, String message);

    void onInitResult(MLInitResult initResult);

    void onLoginResult(Map result);

    void onAuthResult(MelreDorToken token);

    void onSwitchAccount();

    void onSwitchAccount(Map accountInfo);

    void onLogout();

    void onPayResult(MLPayResult payResult);

    void onCustomData(String data);

    Bitmap onBitmap();

    void onScreenCapturer(IScreenCapturerCallBack callBack);
}
