package com.mivaria.operate.support;

/**
 * Hears the result of an operate call, on the main thread.
 */
public interface AlListener<T> {
    void onFinished(AlResult<T> result);
}
