package com.mivaria.operate.impl.provider;

/**
 * Holds the rate the SDK's clock runs at against the device clock (1 for real time).
 */
public class ImplTimeMachine {

    public final long rate;

    public ImplTimeMachine(long rate) {
        this.rate = rate;
    }
}
