package com.melredor.sdk.verify;

import org.json.JSONObject;

/**
 * The aggregator's answer to a login verify: on success its user id and token for this game.
 */
public class MelreDorToken {
    private final boolean suc;
    private final String userID, token;

    public MelreDorToken(JSONObject answer) {
        suc = answer != null && answer.optInt("code", -1) == 0;
        userID = suc ? answer.optString("userId") : null;
        token = suc ? answer.optString("token") : null;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }
}
