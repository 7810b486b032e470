/*
 * Holds the host's provider for getProvider callers. setProvider stores the provider and then
 * initialises AlContext with its game activity, so the provider must not be null.
 */
package com.mivaria.operate.dll;

import com.mivaria.operate.support.AlContext;

/**
 * Where the host hands in its provider.
 */
public class DLLImplApk {

    public static final String VERSION_SYMBOL = "1.0.0";

    private static final DLLImplApk SINGLETON = new DLLImplApk();

    public static DLLImplApk singleton() {
        return SINGLETON;
    }

    private IDLLProvider provider;

    public void setProvider(IDLLProvider provider) {
        this.provider = provider;
        AlContext.init(provider.gameActivity());
    }

    public IDLLProvider getProvider() {
        return provider;
    }

    public String getVersionSymbol() {
        return VERSION_SYMBOL;
    }
}
