package com.mivaria.operate.impl.message;

import com.mivaria.operate.impl.message.review.PopupWindowController;
import com.mivaria.operate.impl.message.review.ReviewPopupWindowModel;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.support.AlLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Fetches the user's messages from the server and shows each one once; a review message opens the
 * review popup.
 */
public class MessageController {

    public static final String TYPE_EVALUATION = "evaluation";

    private final Set<String> shown = new HashSet<>();

    public void start() {
        ImplApiProvider.userPost("message", "list").execute(result -> {
            if (!result.success()) {
                AlLog.v("messages not fetched: %s", result);
                return;
            }
            JSONArray messages = result.data().json().optJSONArray("result");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message == null || !shown.add(message.optString("id"))) continue;
                if (TYPE_EVALUATION.equals(message.optString("type"))) {
                    PopupWindowController.showReview(new ReviewPopupWindowModel(message));
                } else {
                    AlLog.v("message of unknown type skipped: %s", message);
                }
            }
        });
    }

    /** Forgets which messages were shown, so the next start shows them again. */
    public void reset() {
        shown.clear();
    }
}
