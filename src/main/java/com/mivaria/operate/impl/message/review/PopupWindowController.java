package com.mivaria.operate.impl.message.review;

import android.widget.PopupWindow;

import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

/**
 * Starts the review popup and makes the server calls its buttons need.
 */
public class PopupWindowController {

    /** The review popup on screen; the others wait until it closes, so answers go under its id. */
    private static ReviewPopupWindowModel current;
    private static final Queue<ReviewPopupWindowModel> waiting = new ArrayDeque<>();

    public static void showReview(ReviewPopupWindowModel model) {
        if (current != null) waiting.add(model);
        else ReviewPopupWindow.show(model);
    }

    /** Called by ReviewPopupWindow once its window is on screen. */
    static void opened(ReviewPopupWindowModel model, PopupWindow window) {
        current = model;
        window.setOnDismissListener(() -> {
            current = null;
            if (!waiting.isEmpty()) showReview(waiting.poll());
        });
    }

    /** Answers with the server's "result" object (empty when it has none). */
    static void submitEvaluation(boolean positive, final AlListener<JSONObject> listener) {
        answer(ImplApiProvider.userPost("evaluation", "submit")
                .body("message_id", current == null ? "" : current.getId())
                .body("positive", positive ? "1" : "0"), new JSONObject(), listener);
    }

    /** Answers with the server's list of games to recommend. */
    static void fetchGames(Map<String, String> params, final AlListener<JSONArray> listener) {
        answer(ImplApiProvider.userPost("games", "list").body(params), new JSONArray(), listener);
    }

    /** Answers with the server's "result" when it is of empty's type, else with empty. */
    @SuppressWarnings("unchecked")
    private static <T> void answer(Request request, T empty, AlListener<T> listener) {
        request.execute(result -> {
            Object data = result.data().json().opt("result");
            listener.onFinished(new AlResult<>(result.code(), result.success(), result.message(),
                    empty.getClass().isInstance(data) ? (T) data : empty));
        });
    }
}
