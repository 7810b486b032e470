// Stand-in for the Quick channel SDK's ExitNotifier callback (the SDK itself can't be had).
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
