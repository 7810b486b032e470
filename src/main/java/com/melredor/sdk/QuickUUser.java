/*
 * Host user adapter that forwards each user action to the QuickUSDK singleton. Constructing it
 * starts channel init with the host SDK params, and isSupportMethod answers from a fixed list of
 * five method names.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.utils.Arrays;

public class QuickUUser extends MLUserAdapter {
    private String[] supportedMethods = new String[]{"login","switchLogin","logout","submitExtraData","exit"};
	public QuickUUser(Activity ctx) {
        QuickUSDK.getInstance().initSDK(MLSDK.getInstance().getSDKParams());			
	}
	@Override
	public void login() {
	    Log.d("user","login");
        QuickUSDK.getInstance().login();
	}

	@Override
	public void switchLogin() {
	    Log.d("user","switchLogin");
        // logout(1) marks this logout as part of a switch, so the host is not told of it before
        // login() runs.
        QuickUSDK.getInstance().logout(1);
        QuickUSDK.getInstance().login();
	}

	@Override
	public void logout() {
	    Log.d("user","logout");
        QuickUSDK.getInstance().logout(0);	
	}

	@Override
	public void submitExtraData(MLUserExtraData data) {
	    Log.d("user","submitExtraData");
        QuickUSDK.getInstance().sendExtraData(data);
	}
	@Override
	public void exit() {
        QuickUSDK.getInstance().exit();
	}
	@Override
	public boolean isSupportMethod(String methodName) {	
		return Arrays.contain(supportedMethods, methodName);
	}

}
