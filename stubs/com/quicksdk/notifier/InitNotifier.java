// Stand-in for the Quick channel SDK's InitNotifier callback (the SDK itself can't be had).
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
