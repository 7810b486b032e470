package com.bytedance.applog;

/**
 * The page picker overlay: shown while a page is open (when enabled), hidden on pause.
 */
public interface IPicker {
    void show(boolean visible);
}
