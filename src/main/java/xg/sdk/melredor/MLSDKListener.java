/*
 * Receives MelreDor SDK callbacks and turns them into JSON strings that it passes to the wrapper's
 * script-facing callbacks. A successful auth result becomes {code:0, token, userId}. It is either
 * pushed straight to the game or parked on the wrapper when the wrapper's callbackReady flag is
 * false; a failed result becomes {code:-1}. SDK logout and both account-switch events end in
 * notifyLogout, which sends {code:0} as a logout callback, and the switch events first hop to the
 * activity's UI thread through small Runnables. Generic result codes are handed to ResultRunnable
 * on the SDK's main thread, which only logs them.
 */
package xg.sdk.melredor;

import android.graphics.Bitmap;
import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.melredor.sdk.IScreenCapturerCallBack;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.MLInitResult;
import com.melredor.sdk.MLPayResult;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MLSDKListener
        implements MelreDorListener {
    /**
     * Shared with the Runnables, which reach the activity and the login-deferral flag through this
     * field.
     */
    final XGSDKWrapper wrapper;

    MLSDKListener(XGSDKWrapper wrapper) {
        this.wrapper = wrapper;
    }

    // 供切换帐号的Runnable调用
    static void notifyLogoutFromRunnable(MLSDKListener listener) {
        listener.notifyLogout();
    }

    /**
     * A JSONException from put is only logged, and the game then gets no logout callback.
     */
    private void notifyLogout() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            this.wrapper.sdkLogoutCallback(jsonObject.toString());
            return;
        } catch (JSONException jsonException) {
            Log.d(XGLogger.Tag, "XGSDKWrapper logoutEvent:" + jsonException.getMessage());
        }
    }

    @Override
    public void onAuthResult(MelreDorToken gameToken) {
        if (gameToken.isSuc()) {
            String token = gameToken.getToken();
            String userId = gameToken.getUserID();
            Log.d(XGLogger.Tag, "loginSuc onAuthResult Token:" + (token == null ? "null" : "***"));
            Log.d(XGLogger.Tag, "loginSuc onAuthResult userId:" + userId);

            // A missing or empty token or userId ends the call with no callback at all, neither
            // success nor failure.
            if ((token == null) || (token.isEmpty())) {
                return;
            }

            if ((userId == null) || (userId.isEmpty())) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("token", token);
                jsonObject.put("userId", userId);

                // False after an account switch made through onSwitchAccount(Map); the stored
                // object is later sent by the wrapper's sdkLogin instead of starting a new login.
                if (XGSDKWrapper.isCallbackReady(this.wrapper))
                    this.wrapper.sdkLoginCallback(jsonObject.toString());
                else {//登录回调被推迟，临时保存登录信息
                    XGSDKWrapper.setPendingLogin(this.wrapper, jsonObject);
                }
            } catch (JSONException jsonException) {
                Log.d(XGLogger.Tag, "XGSDKWrapper onAuthResult:" + jsonException.getMessage());
                return;
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", -1);
                Log.d(XGLogger.Tag, "获取Token失败");
                this.wrapper.sdkLoginCallback(jsonObject.toString());
                return;
            } catch (JSONException jsonException) {
                Log.d(XGLogger.Tag, "XGSDKWrapper onAuthResult err:" + jsonException.getMessage());
                return;
            }
        }
    }

    @Override
    public Bitmap onBitmap() {
        return null;
    }

    @Override
    public void onCustomData(String data) {
    }

    @Override
    public void onInitResult(MLInitResult initResult) {
        Log.d(XGLogger.Tag, "mlsdk initCallback, onInitResult: " + initResult.getExtension());
    }

    @Override
    public void onLoginResult(Map result) {
    }

    @Override
    public void onLogout() {
        Log.d(XGLogger.Tag, "个人中心退出帐号成功");
        notifyLogout();
    }

    @Override
    public void onPayResult(MLPayResult payResult) {
        Log.d(XGLogger.Tag, "支付成功,商品:" + payResult.getProductID());
    }

    @Override
    public void onResult(int code, String message) {
        // The code and message are captured in the Runnable so the logging runs on the SDK's main
        // thread.
        MLSDK.getInstance().runOnMainThread(new ResultRunnable(this, message, code));
    }

    @Override
    public void onScreenCapturer(IScreenCapturerCallBack callBack) {
        Log.d(XGLogger.Tag, "onScreenCapturer，在callback内回回传游戏截图的bitmap");
    }

    @Override
    public void onSwitchAccount() {
        Log.d(XGLogger.Tag, "onSwitchAccount()");
        // A toast needs the UI thread, so the work is posted to the activity instead of running on
        // the SDK's calling thread.
        this.wrapper.getActivity().runOnUiThread(new SwitchAccountToastRunnable(this));
    }

    @Override
    public void onSwitchAccount(Map accountInfo) {
        Log.d(XGLogger.Tag, "onSwitchAccount(Map map)");
        // Unlike the no-argument variant, the posted Runnable also clears callbackReady, so the
        // next login result is held for sdkLogin.
        this.wrapper.getActivity().runOnUiThread(new SwitchAccountLoginRunnable(this));
    }
}
