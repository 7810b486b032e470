/*
 * Bridges the Cocos game's script calls to the MelreDor SDK and sends results back as JSON strings
 * evaluated in JavaScript. Requests such as login, logout, pay and the account center are posted
 * to the activity's UI thread. Every *Callback method posts to the GL thread and calls a matching
 * XG.SDKCallback.instance function with an escaped, single-quoted argument. initWithActivity must
 * run first: it stores the activity weakly, registers MLSDKListener and starts the SDK. Login
 * results can be held back through callbackReady and pendingLogin, which the listener side sets
 * and sdkLogin consumes. Most activity lifecycle events are forwarded to MLSDK.
 */
package xg.sdk.melredor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.xg.lib.XGResourceIds;
import com.game.xg.lib.XGLogger;
import com.game.xg.lib.core.XGSDKDispatcher;
import com.game.xg.lib.core.XGSDKInterface;
import com.game.xg.sanguo.XGAppActivity;
import com.melredor.MelreDorPay;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.callback.ICallBack;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.utils.ServiceDialogUtil;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class XGSDKWrapper implements XGSDKInterface{

    // 懒汉模式
    private static XGSDKWrapper instance = null;

    private Bundle savedState;

    /**
     * Weak, so this process-wide singleton does not keep the activity reachable; null until
     * initWithActivity runs.
     */
    private WeakReference<XGAppActivity> activityRef = null;
    /**
     * Starts true. SwitchAccountLoginRunnable clears it, and sdkLogin sets it back after replaying
     * pendingLogin.
     */
    private boolean callbackReady = true; //控制登录回调时机，为false时暂存登录信息
    /**
     * Holds the {code, token, userId} object built by MLSDKListener.onAuthResult and is set back
     * to null once replayed.
     */
    private JSONObject pendingLogin = null; //登录回调被推迟时暂存的登录信息

    // 供监听器访问登录回调状态
    static boolean isCallbackReady(XGSDKWrapper wrapper) {
        return wrapper.callbackReady;
    }

    /**
     * Package-level setters let MLSDKListener and its Runnables change the private deferral state;
     * sdkLogin resets the flag directly.
     */
    static void setCallbackReady(XGSDKWrapper wrapper, boolean ready) {
        wrapper.callbackReady = ready;
    }

    /**
     * Overwrites any earlier pending login, so only the latest held result is replayed.
     */
    static void setPendingLogin(XGSDKWrapper wrapper, JSONObject loginData) {
        wrapper.pendingLogin = loginData;
    }

    // 转义反斜杠、单引号和换行，使参数可安全放入JS单引号字符串
    private static String escapeJs(String value) {
        // A null value passes through; String.format then prints it as the text null inside the
        // quotes.
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled first, or the backslashes added for quotes would be doubled
        // too. Example: a'b becomes a\'b, whereas replacing quotes first and then backslashes
        // would give a\\'b, which ends the JS string early.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * SDK获取实例方法 单例模式
     *
     * @return XGSDKWrapper
     */
    public static XGSDKWrapper getInstance() {
        // Created on the first call and returned for every later call.
        if (instance == null) {
            instance = new XGSDKWrapper();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        XGSDKDispatcher.init(this, context);
    }

    @Override
    public void sdkInit(String eventInfo) {
        Log.d(XGLogger.Tag, "XGSDKWrapper sdkInit");
        // The reply {code:0, channelId} is built and sent at once; nothing here waits for the
        // SDK's own init, whose result MLSDKListener only logs.
        int channelId = MLSDK.getInstance().getCurrChannel(); //通过该接口获取渠道

        // 将channelId返回给cocos游戏代码
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("channelId", channelId);
            sdkInitCallback(jsonObject.toString());
        } catch (JSONException jsonException) {
            Log.d(XGLogger.Tag, "XGSDKWrapper sdkInit:" + jsonException.getMessage());
        }
    }

    @Override
    public void sdkInitCallback(final String initInfo)
    {
        // The script is evaluated on the GL thread, where the Cocos JS engine runs; every callback
        // method below uses the same pattern.
        getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(XGLogger.Tag, "XGSDKWrapper sdkInitCallback:" + initInfo);
                // The single quotes around %s make the payload a JS string literal, which is why
                // escapeJs is applied. Example: {"code":0,"channelId":3} becomes
                // sdkInitCallback('{"code":0,"channelId":3}').
                final String code = String.format("XG.SDKCallback.instance.sdkInitCallback('%s')", escapeJs(initInfo));
                Log.d(XGLogger.Tag, "SDKCallback script:" + code);
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });
    }

    @Override
    public void sdkLogin(String eventInfo)
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper sdkLogin");
        // The deferral fields are read and reset on the UI thread, the same thread on which the
        // switch Runnable clears callbackReady.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Trace after onSwitchAccount(Map): callbackReady is false. If an auth result has
                // already arrived, pendingLogin holds it and this call replays it without opening
                // the SDK login; otherwise the SDK login starts.
                if (callbackReady || pendingLogin == null) {//回调未被推迟，或没有暂存的登录信息时，调用登录
                    UMLUser.getInstance().login();
                } else {//否则直接回调暂存的登录信息
                    sdkLoginCallback(pendingLogin.toString());
                    // Resetting both makes the stored result one-shot, so the next sdkLogin starts
                    // a fresh SDK login.
                    callbackReady = true;
                    pendingLogin = null;
                }
            }
        });
    }

    @Override
    public void sdkLoginCallback(final String userLoginData)
    {
        getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(XGLogger.Tag, "XGSDKWrapper sdkLoginCallback");
                final String code = String.format("XG.SDKCallback.instance.sdkLoginCallback('%s')", escapeJs(userLoginData));
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });
    }

    @Override
    public void sdkLogout(String eventInfo)
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper sdkLogout");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only starts the SDK logout; this method itself sends nothing back to the game.
                UMLUser.getInstance().logout();
            }
        });
    }
    @Override
    public void sdkLogoutCallback(final String logoutData)
    {
        // Receives {"code":0} from MLSDKListener.notifyLogout, both on an SDK logout and on either
        // account-switch path.
        getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(XGLogger.Tag, "XGSDKWrapper sdkLogoutCallback:" + logoutData);
                final String code = String.format("XG.SDKCallback.instance.sdkLogoutCallback('%s')", escapeJs(logoutData));
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });
    }

    @Override
    public void sdkPay(final String payInfo)
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper sdkPay:"+payInfo);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //解析payJson
                try {
                    // Each field is read with getString or getInt, so any missing or mistyped key
                    // throws JSONException, is logged below, and no payment starts.
                    JSONObject jsonObject = new JSONObject(payInfo);
                    MLPayParams mlPayParams = new MLPayParams();
                    mlPayParams.setProductId(jsonObject.getString("productId"));
                    mlPayParams.setProductName(jsonObject.getString("productName"));
                    mlPayParams.setProductDesc(jsonObject.getString("productDesc"));

                    // Only logged; the price rule below uses the manifest value sdk_channel_id
                    // instead.
                    int curChannel = MLSDK.getInstance().getCurrChannel();

                    Log.d(XGLogger.Tag, "XGSDKWrapper sdkPay MLSDK.getInstance().getCurrChannel(): " + curChannel);
                    // The price unit depends on the manifest channel id. For these two values the
                    // game's price goes through unchanged; for all others it is multiplied by 100,
                    // so a price of 6 becomes 600. getMetaInt queries the PackageManager again for
                    // each comparison.
                    if(getMetaInt("sdk_channel_id") == 201100102 || getMetaInt("sdk_channel_id") == 201101002)
                    {
                        // 这是 元的价格
                        mlPayParams.setPrice(jsonObject.getInt("price"));
                    }
                    else
                    {
                        // 这边是 分的价格
                        mlPayParams.setPrice(jsonObject.getInt("price") * 100);
                    }

                    mlPayParams.setRatio(jsonObject.getInt("ratio"));
                    mlPayParams.setCurrency(jsonObject.getString("currency"));
                    mlPayParams.setBuyNum(jsonObject.getInt("buyNum"));
                    mlPayParams.setCoinNum(jsonObject.getInt("coinNum"));
                    mlPayParams.setServerId(jsonObject.getString("serverId"));
                    mlPayParams.setServerName(jsonObject.getString("serverName"));
                    mlPayParams.setRoleId(jsonObject.getString("roleId"));
                    mlPayParams.setRoleName(jsonObject.getString("roleName"));
                    mlPayParams.setRoleLevel(jsonObject.getInt("roleLevel"));
                    mlPayParams.setVip(jsonObject.getString("vip"));
                    mlPayParams.setExtension(jsonObject.getString("extension"));

                    Log.d(XGLogger.Tag, "XGSDKWrapper sdkPay()MLPayParams:"+mlPayParams.toString());

                    MelreDorPay.getInstance().pay(getActivity(), mlPayParams);

                } catch (JSONException jsonException) {
                    Log.d(XGLogger.Tag, "XGSDKWrapper sdkPay:" + jsonException.getMessage());
                }
            }
        });
    }

    @Override
    public void sdkPayCallback(final String payResultData)
    {
        getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(XGLogger.Tag, "XGSDKWrapper sdkPayCallback:" + payResultData);
                final String code = String.format("XG.SDKCallback.instance.sdkPayCallback('%s')", escapeJs(payResultData));
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });
    }

    @Override
    public void sdkSubmitInfo(final String userInfo)
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper sdkSubmitInfo:" + userInfo);
        // Runs on the calling thread, unlike the other requests, and does nothing when the SDK
        // does not support submitExtraData.
        if(UMLUser.getInstance().isSupport("submitExtraData"))
        {
            //解析提交的角色信息
            try {
                // Missing keys never throw here, because optString falls back to an empty string
                // or to the text -1; only unparsable JSON reaches the catch.
                JSONObject jsonObject = new JSONObject(userInfo);
                MLUserExtraData userExtraData = new MLUserExtraData();

                String eventName = jsonObject.optString("eventName", "");
                userExtraData.setParam("eventName", eventName);
                userExtraData.setParam("roleId", jsonObject.optString("roleId", ""));
                userExtraData.setParam("roleName", jsonObject.optString("roleName", ""));
                // optString returns numeric JSON values as text, so a roleLevel of 30 is sent as
                // "30".
                userExtraData.setParam("roleLevel", jsonObject.optString("roleLevel", ""));
                userExtraData.setParam("serverId", jsonObject.optString("serverId", ""));
                userExtraData.setParam("serverName", jsonObject.optString("serverName", ""));
                userExtraData.setParam("vipLevel", jsonObject.optString("vipLevel", ""));
                userExtraData.setParam("recharge", jsonObject.optString("recharge", "-1"));
                userExtraData.setParam("powerNum", jsonObject.optString("powerNum", "-1"));
                userExtraData.setParam("roleCTime", jsonObject.optString("roleCTime", "-1"));
                userExtraData.setParam("balance", jsonObject.optString("balance", "-1"));
                userExtraData.setParam("partyName", jsonObject.optString("partyName", "-1"));
                userExtraData.setParam("roleType", jsonObject.optString("roleType", "-1"));

                String mid= jsonObject.optString("mid","");
                String mkey= jsonObject.optString("mkey","");
                String chatTo= jsonObject.optString("chatTo","");
                String content= jsonObject.optString("content","");

                // 不为空时才进行存储
                if (!mid.isEmpty() && !mkey.isEmpty() && !chatTo.isEmpty())
                {
                    // content is not checked, so an empty message is still sent when the other
                    // three are set; if any of the three is empty, none of the four keys is set.
                    userExtraData.setParam("mid", mid);
                    userExtraData.setParam("mkey", mkey);
                    userExtraData.setParam("chatTo", chatTo);
                    userExtraData.setParam("content", content);
                }

                Log.d(XGLogger.Tag, "XGSDKWrapper sdkSubmitInfo data: " + userExtraData.toString());
                UMLUser.getInstance().submitExtraData(userExtraData);

            } catch (JSONException jsonException) {
                Log.d(XGLogger.Tag, "XGSDKWrapper sdkSubmitInfo:" + jsonException.getMessage());
            }
        }
    }

    @Override
    public void sdkSubmitInfoCallback(final String submitData)
    {
        getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(XGLogger.Tag, "XGSDKWrapper sdkSubmitInfoCallback:" + submitData);
                final String code = String.format("XG.SDKCallback.instance.sdkSubmitInfoCallback('%s')", escapeJs(submitData));
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });
    }

    @Override
    public void showAccountCenter()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Support is checked on every call, and an unsupported request is dropped without
                // any reply to the game.
                if(isSupportAccountCenter())
                {
                    UMLUser.getInstance().showAccountCenter();
                }
            }
        });
    }

    @Override
    public void showExitGameDialog()
    {
        promptExit();
    }

    public void promptExit()
    {
        // The platform's own exit flow is used when available; otherwise a local dialog is built
        // that the user cannot dismiss by tapping outside.
        boolean isSupported = isSupportExitDialog();
        Log.d(XGLogger.Tag, "isSupportExitDialog():" + isSupported);

        if(isSupported){
            exitViaPlatform();
        }
        else{
            Log.d(XGLogger.Tag, "show custom exit alert dialog!");
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(XGResourceIds.string.text_exit_game);
            builder.setMessage(XGResourceIds.string.text_exit_game_desc);
            builder.setCancelable(false);

            // The positive slot carries the cancel label and only logs, while the neutral slot
            // carries the confirm label and quits.
            builder.setPositiveButton(XGResourceIds.string.text_button_cancel, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(XGLogger.Tag, "取消退出");
                }
            });
            builder.setNeutralButton(XGResourceIds.string.text_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finish() alone would leave the process running; System.exit(0) ends it
                    // straight away.
                    getActivity().finish();
                    System.exit(0);
                }
            });
            // The script thread may ask for it; a dialog is shown on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }
    }

    private void exitViaPlatform(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(XGLogger.Tag, "showExitGameDialog");
                // The SDK runs its own exit flow; the wrapper shows no dialog on this path.
                UMLUser.getInstance().exit();
            }
        });
    }


    @Override
    public void showServiceDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only isAgree reaches the game, as {code:0, isAgree}; the resultCode passed to
                // onFinish is not forwarded.
                ServiceDialogUtil.showServiceDialog(getActivity(), new ICallBack() {
                    @Override
                    public void onFinish(String resultCode, boolean isAgree) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", 0);
                            jsonObject.put("isAgree", isAgree);
                            showServiceDialogCallback(jsonObject.toString());
                        } catch (JSONException jsonException) {
                            Log.d(XGLogger.Tag, "XGSDKWrapper showServiceDialog:" + jsonException.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showServiceDialogCallback(final String resultInfo) {
        // Calls the script function onShowServiceDialogCallback, whose name differs from this
        // method's.
        getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(XGLogger.Tag, "XGSDKWrapper showServiceDialogCallback:" + resultInfo);
                final String code = String.format("XG.SDKCallback.instance.onShowServiceDialogCallback('%s')", escapeJs(resultInfo));
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent extras)
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onActivityResult");
        // This and the lifecycle methods below log and then hand the event to MLSDK unchanged.
        MLSDK.getInstance().onActivityResult(requestCode, result, extras);
    }

    @Override
    public void onBackPressed()
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onBackPressed");
        MLSDK.getInstance().onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onConfigurationChanged");
        MLSDK.getInstance().onConfigurationChanged(config);
    }

    @Override
    public void onDestroy()
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onDestroy");
        MLSDK.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onNewIntent");
        MLSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause()
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onPause");
        MLSDK.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onRequestPermissionsResult");
        MLSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart()
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onRestart");
        MLSDK.getInstance().onRestart();
    }

    /**
     * Only logs; the restored bundle is not passed to MLSDK, unlike in onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onRestoreInstanceState");
    }

    @Override
    public void onResume()
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onResume");
        MLSDK.getInstance().onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(XGLogger.Tag, "XGSDKWrapper onSaveInstanceState");
        MLSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onStart");
        MLSDK.getInstance().onStart();
    }

    @Override
    public void onStop()
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onStop");
        MLSDK.getInstance().onStop();
    }

    public void onLowMemory()
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper onLowMemory");
    }

    /**
     * Every UI-thread, GL-thread and dialog call in this class goes through here, so each of them
     * needs initWithActivity to have run and the activity to still exist.
     */
    public XGAppActivity getActivity()
    {
        // Null once the activity has been collected; activityRef itself is null before
        // initWithActivity.
        return activityRef.get();
    }

    public void setSavedState(Bundle state)
    {
        savedState = state;
    }

    public void initWithActivity(XGAppActivity activity)
    {
        Log.d(XGLogger.Tag, "XGSDKWrapper init");

        activityRef = new WeakReference<>(activity);
        // The listener is set on the SDK before the SDK init is posted, so it is already
        // registered when MLSDK starts.
        registerSdkListener();

        // init and onCreate run together on the UI thread, in that order.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MLSDK.getInstance().init(getActivity());
                MLSDK.getInstance().onCreate();
            }
        });
    }

    private void registerSdkListener(){

         MLSDK.getInstance().setSDKListener(new MLSDKListener(this));
    }

    /**
     * Reads an int from the application's manifest meta-data. It returns 0 if the package lookup
     * fails or the key is absent, since Bundle.getInt defaults to 0.
     */
    public int getMetaInt(String fieldName)
    {
        PackageManager packageManager = getActivity().getPackageManager();
        int channelId = 0;

        try {
            // Without GET_META_DATA, metaData is not filled in.
            Bundle metaData = packageManager.getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData;

            channelId = metaData.getInt(fieldName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(XGLogger.Tag, "XGSDKWrapper getChanelId:" + e.getMessage());
        }

        Log.d(XGLogger.Tag, "getChanelId: " + channelId);
        return channelId;
    }

    @Override
    public boolean isSupportExitDialog(){
        // Both support checks ask UMLUser for a named capability on every call; no result is
        // cached.
        return UMLUser.getInstance().isSupport("exit");
    }

    @Override
    public boolean isSupportAccountCenter()
    {
        return UMLUser.getInstance().isSupport("showAccountCenter");
    }

    @Override
    public void googlePlayReview() {
        // These five methods pass this wrapper to XGSDKDispatcher and add no logic of their own.
        XGSDKDispatcher.googlePlayReview(this);
    }

    @Override
    public void SdkSubmitFilterInfo(String filterInfo) {
        XGSDKDispatcher.SdkSubmitFilterInfo(this, filterInfo);
    }

    @Override
    public void uploadProductIds(String jsonProductIDs)
    {
        XGSDKDispatcher.uploadProductIds(this, jsonProductIDs);
    }

    @Override
    public boolean jumpComments(String productId)
    {
        return XGSDKDispatcher.jumpComments(this, productId);
    }

    @Override
    public boolean jumpThridparty(String url)
    {
        return XGSDKDispatcher.jumpThridparty(this, url);
    }
}
