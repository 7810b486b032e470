/*
 * Static checks on the device: one looks for an iSulad socket file at either of two paths, the
 * other matches build fields against common emulator signs.
 */
package com.mivaria.operate.impl.support;

import android.os.Build;

import java.io.File;

public class DLLDevice {

    /** Whether the system runs inside an iSulad container (a cloud phone). */
    public static boolean hasIsulad() {
        return new File("/var/run/isulad.sock").exists() || new File("/run/isulad.sock").exists();
    }

    public static boolean isEmulator() {
        // A single match on any field is enough.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.contains("sdk_gphone");
    }
}
