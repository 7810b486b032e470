package com.melredor.sdk;

/**
 * Handed to MelreDorListener.onScreenCapturer so the game can pass back a screenshot; no channel
 * in this app asks for one.
 */
public interface IScreenCapturerCallBack {
}
