package com.melredor.sdk;

/**
 * Base of a channel's user plug-in: every call does nothing and no method is supported until the
 * plug-in overrides it.
 */
public abstract class MLUserAdapter {
    public void login() {
    }

    public void switchLogin() {
    }

    public void logout() {
    }

    public void showAccountCenter() {
    }

    public void submitExtraData(MLUserExtraData data) {
    }

    public void exit() {
    }

    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
