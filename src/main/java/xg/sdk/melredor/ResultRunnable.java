/*
 * Logs an SDK result code and message when run on the SDK's main thread; each known code maps to a
 * fixed log line, and code 8 also reports a logout to MLAnalytics.
 */
package xg.sdk.melredor;

import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.melredor.sdk.plugin.MLAnalytics;

class ResultRunnable
        implements Runnable {
    final MLSDKListener listener;
    final String message;
    final int code;

    ResultRunnable(MLSDKListener listener, String message, int code) {
        this.listener = listener;
        this.message = message;
        this.code = code;
    }

    @Override
    public void run() {
        // The raw message is logged for every code, before the switch.
        Log.d("MelreDorSDK ", "onResult:" + this.message);
        // Every case except 11 returns, so only code 11 leaves the switch and reaches the final
        // log line; unknown codes log the raw message again.
        switch (this.code) {
            default:
                Log.d(XGLogger.Tag, "MelreDorSDK message: " + this.message);
                return;
            case 1:
                Log.d(XGLogger.Tag, "MelreDorSDK 初始化成功");
                return;
            case 2:
                Log.d(XGLogger.Tag, "MelreDorSDK 初始化失败");
                return;
            case 4:
                Log.d(XGLogger.Tag, "MelreDorSDK 登录成功");
                return;
            case 5:
                Log.d(XGLogger.Tag, "MelreDorSDK 登录失败");
                return;
            case 6:
                Log.d(XGLogger.Tag, "MelreDorSDK 登录超时");
                return;
            case 8:
                Log.d(XGLogger.Tag, "MelreDorSDK 登出成功");
                MLAnalytics.getInstance().logout();
                return;
            case 9:
                Log.d(XGLogger.Tag, "MelreDorSDK 登出失败");
                return;
            case 10:
                Log.d(XGLogger.Tag, "MelreDorSDK 支付成功");
                return;
            case 11:
        }
        Log.d(XGLogger.Tag, "MelreDorSDK 支付失败");
    }
}
