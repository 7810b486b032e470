package xg.sdk.melredor;

import android.widget.Toast;

class SwitchAccountToastRunnable
        implements Runnable {
    final MLSDKListener listener;

    SwitchAccountToastRunnable(MLSDKListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The game is told only of a logout; no new login result is pushed.
        Toast.makeText(this.listener.wrapper.getActivity(), "切换帐号成功", Toast.LENGTH_SHORT).show();
        MLSDKListener.notifyLogoutFromRunnable(this.listener);
    }
}
