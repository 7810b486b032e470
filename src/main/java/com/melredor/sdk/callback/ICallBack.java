package com.melredor.sdk.callback;

/**
 * The player's answer to an SDK dialog.
 */
public interface ICallBack {
    void onFinish(String resultCode, boolean isAgree);
}
