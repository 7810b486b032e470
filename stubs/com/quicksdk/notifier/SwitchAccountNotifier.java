// Stand-in for the Quick channel SDK's SwitchAccountNotifier callback (the SDK itself can't be had).
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);
    void onCancel();
    void onFailed(String message, String trace);
}
