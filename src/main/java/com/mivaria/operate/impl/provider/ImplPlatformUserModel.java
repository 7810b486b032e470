/*
 * Response model for the platform user call: it succeeds only on code 0 with a "result" object,
 * and it takes the uid from that object.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * The platform's view of the user, from info/user-detail.
 */
public class ImplPlatformUserModel implements ResponseModel {

    public String uid = "";

    @Override
    public boolean isSuccess(int apiCode, JSONObject data) {
        // Because the result object is checked here, parse can read it without a null check.
        return apiCode == 0 && data.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        uid = result.optString("uid");
    }

    @Override
    public String toString() {
        return "ImplPlatformUserModel{uid='" + uid + "'}";
    }
}
