package com.mivaria.operate.support.network;

import org.json.JSONObject;

/**
 * A model Request builds from a response body. isSuccess gets the body's "code" and the body;
 * parse gets the body when it succeeded.
 */
public interface ResponseModel {

    boolean isSuccess(int apiCode, JSONObject data);

    void parse(JSONObject json);
}
