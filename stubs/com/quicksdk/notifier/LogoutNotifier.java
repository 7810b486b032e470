// Stand-in for the Quick channel SDK's LogoutNotifier callback (the SDK itself can't be had).
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
