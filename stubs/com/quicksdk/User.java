/*
 * Stand-in for the Quick channel SDK's account service (the SDK itself can't be had). login signs
 * the device's channel account in with a fresh signed token; switchAccount is the player changing
 * account in the channel's own UI; answers come through the notifiers on the main looper.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public class User {
    private static final User instance = new User();
    private String account = "quick_10001";
    private UserInfo current;

    public static User getInstance() { return instance; }

    public void login(Activity activity) {
        Sdk.main.post(() -> {
            if (!Sdk.getInstance().isInited()) {
                QuickSDK.getInstance().loginNotifier.onFailed("sdk not inited", "");
                return;
            }
            current = signIn(account);
            Log.d(Sdk.TAG, "login uid=" + account);
            QuickSDK.getInstance().loginNotifier.onSuccess(current);
        });
    }

    public void switchAccount(Activity activity, final String uid) {
        Sdk.main.post(() -> {
            account = uid;
            current = signIn(uid);
            Log.d(Sdk.TAG, "switchAccount uid=" + uid);
            QuickSDK.getInstance().switchAccountNotifier.onSuccess(current);
        });
    }

    public void logout(Activity activity) {
        Sdk.main.post(() -> {
            if (current == null) {
                QuickSDK.getInstance().logoutNotifier.onFailed("not logged in", "");
                return;
            }
            Log.d(Sdk.TAG, "logout uid=" + current.getUID());
            current = null;
            QuickSDK.getInstance().logoutNotifier.onSuccess();
        });
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreateRole) {
        Log.d(Sdk.TAG, "setGameRoleInfo isCreateRole=" + isCreateRole + " " + role);
    }

    private UserInfo signIn(String uid) {
        return new UserInfo(uid, "player_" + uid, Sdk.getInstance().sign(uid));
    }
}
