/*
 * Runs on the UI thread: shows a toast, holds back the next login result by clearing
 * callbackReady, then tells the game of a logout.
 */
package xg.sdk.melredor;

import android.widget.Toast;

class SwitchAccountLoginRunnable
        implements Runnable {
    final MLSDKListener listener;

    SwitchAccountLoginRunnable(MLSDKListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(this.listener.wrapper.getActivity(), "切换帐号并登录成功", Toast.LENGTH_SHORT).show();
        XGSDKWrapper.setCallbackReady(this.listener.wrapper, false);
        MLSDKListener.notifyLogoutFromRunnable(this.listener);
    }
}
