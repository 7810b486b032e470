package com.mivaria.operate.impl.message.review;

import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Starts the review popup and makes the server calls its buttons need.
 */
public class PopupWindowController {

    private static ReviewPopupWindowModel current;

    public static void showReview(ReviewPopupWindowModel model) {
        current = model;
        ReviewPopupWindow.show(model);
    }

    /** Answers with the server's "result" object (empty when it has none). */
    static void submitEvaluation(boolean positive, final AlListener<JSONObject> listener) {
        ImplOpeProvider provider = ImplOpeProvider.getInstance();
        Request.post()
                .header("MTOKEN", provider.getUser().token)
                .api(ImplApiProvider.url("evaluation", "submit"))
                .body("message_id", current == null ? "" : current.getId())
                .body("positive", positive ? "1" : "0")
                .body("game_key", provider.getDevice().gameKey)
                .execute(result -> {
                    JSONObject data = result.data().json().optJSONObject("result");
                    listener.onFinished(new AlResult<>(result.code(), result.success(), result.message(),
                            data == null ? new JSONObject() : data));
                });
    }

    /** Answers with the server's list of games to recommend. */
    static void fetchGames(Map<String, String> params, final AlListener<JSONArray> listener) {
        ImplOpeProvider provider = ImplOpeProvider.getInstance();
        Request.post()
                .header("MTOKEN", provider.getUser().token)
                .api(ImplApiProvider.url("games", "list"))
                .body(params)
                .body("game_key", provider.getDevice().gameKey)
                .execute(result -> {
                    JSONArray games = result.data().json().optJSONArray("result");
                    listener.onFinished(new AlResult<>(result.code(), result.success(), result.message(),
                            games == null ? new JSONArray() : games));
                });
    }
}
