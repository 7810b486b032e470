package com.mivaria.operate.support.network;

import org.json.JSONObject;

/**
 * The plain response: succeeds on code 0 and keeps the whole body.
 */
public class JsonModel implements ResponseModel {

    private JSONObject json = new JSONObject();

    @Override
    public boolean isSuccess(int apiCode, JSONObject data) {
        return apiCode == 0;
    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }

    public JSONObject json() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
