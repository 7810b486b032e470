package com.game.xg.lib;

/**
 * The log tag every game helper writes under.
 */
public class XGLogger {
    public static final String Tag = "XGGame";
}
