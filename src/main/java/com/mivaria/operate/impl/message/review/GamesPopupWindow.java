/*
 * Builds the game-recommendation popup: it inflates the host layout, sets the title, adds one
 * clickable text row for each JSON object in the array, then shows the window and wires the close
 * button to dismiss it. A row opens its game's "url" with an ACTION_VIEW intent started from the
 * game activity.
 */
package com.mivaria.operate.impl.message.review;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.Res;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recommends other games; a row opens the game's page.
 */
class GamesPopupWindow extends BasePopupWindow {

    static PopupWindow show(JSONArray games, String title) {
        final Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
        View root = DLLRes.inflate(activity, Res.layout("thee_ope_impl_window_games_layout"));
        setText(root.findViewById(Res.id("thee_ope_impl_games_tv_title")), title);
        LinearLayout list = root.findViewById(Res.id("thee_ope_impl_games_list"));
        for (int i = 0; i < games.length(); i++) {
            final JSONObject game = games.optJSONObject(i);
            // An element that is not a JSON object is skipped, so it drops only its own row.
            if (game == null) continue;
            TextView row = new TextView(activity);
            row.setText(game.optString("name"));
            // setPadding takes raw pixels, not dp.
            row.setPadding(0, 16, 0, 16);
            // Each listener captures its own game object, so a click opens that row's url.
            row.setOnClickListener(v -> activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(game.optString("url")))));
            list.addView(row);
        }
        final PopupWindow window = createPopupWindow(root);
        // The close listener is set only after createPopupWindow returns, because it must capture
        // the window it dismisses.
        root.findViewById(Res.id("thee_ope_impl_games_iv_close")).setOnClickListener(v -> window.dismiss());
        return window;
    }
}
