/*
 * Shared helpers for the review popups: a builder that shows content in a window over the game
 * activity, and a text setter that accepts null.
 */
package com.mivaria.operate.impl.message.review;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;

class BasePopupWindow {

    /** Creates a full-screen, focusable window for the content and shows it over the game. */
    public static PopupWindow createPopupWindow(View content) {
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A transparent background keeps the content's own look; some older platform levels only
        // dismiss on back or on an outside touch when a background drawable is set.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
        // Anchoring on the decor view centres the window over the game activity's whole window.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return window;
    }

    public static void setText(TextView view, CharSequence text) {
        // Null is shown as empty text.
        view.setText(text == null ? "" : text);
    }
}
