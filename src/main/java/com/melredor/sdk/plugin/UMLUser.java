/*
 * Single entry point for user actions. init creates the channel plug-in, and each action goes
 * through ready, which logs and drops the call while no plug-in exists.
 */
package com.melredor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.MLUserAdapter;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.QuickUUser;

/**
 * Front of the user plug-in. MLSDK.init creates the plug-in; until then every call is dropped
 * and nothing is supported.
 */
public class UMLUser {
    private static UMLUser instance;
    private MLUserAdapter userPlugin;

    public static UMLUser getInstance() {
        if (instance == null) {
            instance = new UMLUser();
        }
        return instance;
    }

    public void init(Activity activity) {
        // Called from MLSDK.init; a second init replaces the plug-in with a new one for the new
        // activity.
        userPlugin = new QuickUUser(activity);
    }

    public boolean isSupport(String method) {
        // Returns false before init instead of asking a plug-in that does not exist.
        return userPlugin != null && userPlugin.isSupportMethod(method);
    }

    public void login() {
        if (ready("login")) userPlugin.login();
    }

    public void logout() {
        if (ready("logout")) userPlugin.logout();
    }

    public void submitExtraData(MLUserExtraData data) {
        if (ready("submitExtraData")) userPlugin.submitExtraData(data);
    }

    public void showAccountCenter() {
        if (ready("showAccountCenter")) userPlugin.showAccountCenter();
    }

    public void exit() {
        if (ready("exit")) userPlugin.exit();
    }

    /**
     * Logs the dropped method's name, so a call made before MLSDK.init shows up in the log.
     */
    private boolean ready(String method) {
        if (userPlugin == null) {
            Log.e("UMLUser", method + " dropped: the user plug-in is not created (MLSDK.init not run)");
        }
        return userPlugin != null;
    }
}
