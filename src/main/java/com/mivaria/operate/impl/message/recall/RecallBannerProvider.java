/*
 * Fetches the game's recall banners with a user POST to banner/recall and keeps the answer's
 * "result" array in the public field.
 */
package com.mivaria.operate.impl.message.recall;

import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.support.AlLog;

import org.json.JSONArray;

/**
 * Loads the recall banners the server holds for this game.
 */
public class RecallBannerProvider {

    public JSONArray banners = new JSONArray();

    public void load() {
        ImplApiProvider.userPost("banner", "recall").execute(result -> {
            if (result.success()) {
                JSONArray loaded = result.data().json().optJSONArray("result");
                // A missing or non-array result becomes an empty array, so a load never leaves the
                // field null; a failed call keeps the earlier banners.
                banners = loaded == null ? new JSONArray() : loaded;
            } else {
                AlLog.v("recall banner not loaded: %s", result);
            }
        });
    }
}
