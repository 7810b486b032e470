package com.mivaria.operate.dll;

import android.app.Activity;

import java.util.Map;

/**
 * Implemented by the host app and handed in through DLLImplApk.
 */
public interface IDLLProvider {

    /** Base address of the operate server's API. */
    String apiStk();

    /** A fresh, mutable map of the request body fields; "device" holds the device JSON. */
    Map<String, String> devBody();

    String getToken();

    /** Null while no user is signed in. */
    String getUid();

    Activity gameActivity();
}
