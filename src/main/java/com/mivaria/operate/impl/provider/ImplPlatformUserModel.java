package com.mivaria.operate.impl.provider;

import com.mivaria.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * The platform's view of the user, from info/user-detail.
 */
public class ImplPlatformUserModel implements ResponseModel {

    public String uid = "";

    public String nickname = "";

    public String mobile = "";

    public boolean realName;

    @Override
    public boolean isSuccess(int apiCode, JSONObject data) {
        return apiCode == 0 && data.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        uid = result.optString("uid");
        nickname = result.optString("nickname");
        mobile = result.optString("mobile");
        realName = result.optInt("real_name") == 1;
    }

    @Override
    public String toString() {
        return "ImplPlatformUserModel{uid='" + uid + "', nickname='" + nickname + "', mobile='" + mobile
                + "', realName=" + realName + '}';
    }
}
