package com.game.xg.lib.core;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The engine activity as the helpers see it: the game activity supplies its SDK wrapper and its
 * permission check.
 */
public abstract class XGAppActivityBase extends Cocos2dxActivity {
    public abstract void checkAllPermission();

    public abstract String getDownloadFileProviderPath();

    public abstract XGSDKInterface getXGSDKWrapper();
}
