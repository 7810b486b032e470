package org.cocos2dx.javascript;

import com.game.xg.lib.core.XGAppActivityBase;

/**
 * The game's activity base. The engine's view and script set-up live in Cocos2dxActivity; the
 * game activity adds the SDK on top.
 */
public abstract class AppActivity extends XGAppActivityBase {
}
