/*
 * Stand-in for the ad-conversion SDK's OAID lookup job (com.bytedance.ads.convert, not available
 * here). It asks the device's OAID content provider; a device without one yields an empty OAID.
 */
package com.bytedance.ads.convert.flat.k;

import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.Callable;

public class a_2 implements Callable<d_2> {

    public static final Uri OAID_URI = Uri.parse("content://com.bytedance.ads.convert.oaid/oaid");

    private final b_2 task;

    public a_2(b_2 task) {
        this.task = task;
    }

    @Override
    public d_2 call() {
        d_2 info = new d_2();
        try (Cursor cursor = task.a.a.getContentResolver().query(OAID_URI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) info.a = cursor.getString(0);
        }
        return info;
    }
}
