/*
 * Empty abstract base class with only a public no-argument constructor.
 */
package com.game.xg.lib;

public abstract class XGAbstractBase {
    public XGAbstractBase() {
    }
}
