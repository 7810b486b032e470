/*
 * Static facade that forwards game requests to the XGSDKInterface wrapper taken from the activity
 * at init. Every call checks the wrapper first. Before init, or when the activity supplies null,
 * calls do nothing and the boolean queries return false.
 */
package com.game.xg.lib;

import android.util.Log;

import com.game.xg.lib.core.XGAppActivityBase;
import com.game.xg.lib.core.XGSDKInterface;

public class XGSDKHelper {
    private static XGAppActivityBase s_activity;
    /**
     * Set only by init from activity.getXGSDKWrapper(). It may be null, which every method here
     * tolerates.
     */
    private static XGSDKInterface xgsdkWrapper;

    public static void SdkSubmitFilterInfo(
            String info) {
        if (xgsdkWrapper != null)
            xgsdkWrapper.SdkSubmitFilterInfo(info);
    }

    /**
     * Calling init again replaces both the stored activity and the wrapper for all later calls.
     */
    public static void init(XGAppActivityBase activity) {
        Log.d(XGLogger.Tag, "XGSDKHelper init");
        s_activity = activity;
        xgsdkWrapper = activity.getXGSDKWrapper();
    }

    public static boolean isSupportAccountCenter() {
        if (xgsdkWrapper != null)
            return xgsdkWrapper.isSupportAccountCenter();

        return false;
    }

    public static boolean isSupportExitDialog() {
        if (xgsdkWrapper != null)
            return xgsdkWrapper.isSupportExitDialog();

        return false;
    }

    public static boolean jumpComments(String url) {
        if (xgsdkWrapper != null)
            xgsdkWrapper.jumpComments(url);

        return false;
    }

    public static boolean jumpThridparty(String roleInfo) {
        if (xgsdkWrapper != null)
            xgsdkWrapper.jumpThridparty(roleInfo);

        return false;
    }

    /**
     * The JSON text is passed through without being parsed here, so its format is defined by the
     * wrapper.
     */
    public static void sdkInit(String jsonParams) {
        if (xgsdkWrapper != null)
            xgsdkWrapper.sdkInit(jsonParams);
    }

    public static void sdkLogin(String jsonParams) {
        if (xgsdkWrapper != null)
            xgsdkWrapper.sdkLogin(jsonParams);
    }

    public static void sdkLogout(String jsonParams) {
        if (xgsdkWrapper != null)
            xgsdkWrapper.sdkLogout(jsonParams);
    }

    public static void sdkPay(String info) {
        if (xgsdkWrapper != null)
            xgsdkWrapper.sdkPay(info);
    }

    public static void sdkSubmitInfo(String info) {
        if (xgsdkWrapper != null)
            xgsdkWrapper.sdkSubmitInfo(info);
    }

    public static void showAccountCenter() {
        if (xgsdkWrapper != null)
            xgsdkWrapper.showAccountCenter();
    }

    public static void showExitGameDialog() {
        if (xgsdkWrapper != null)
            xgsdkWrapper.showExitGameDialog();
    }

    public static void showServiceDialog() {
        if (xgsdkWrapper != null)
            xgsdkWrapper.showServiceDialog();
    }

    public static void uploadProductIds(String ids) {
        if (xgsdkWrapper != null)
            xgsdkWrapper.uploadProductIds(ids);
    }
}
