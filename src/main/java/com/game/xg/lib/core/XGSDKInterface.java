/*
 * Sets the contract that an SDK adapter implements. It has two groups of methods: Android Activity
 * callbacks with matching signatures plus an init(Context), and SDK events that each take a String
 * eventData. Most events come in pairs of a request and a ...Callback method that carries the
 * result back. Four methods return a boolean instead of void.
 */
package com.game.xg.lib.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

public interface XGSDKInterface {
  void    init(Context context);

  void    onStart ();

  void    onResume();

  void    onPause();

  void    onDestroy();

  void    onRestart();

  void    onStop();

  void    onBackPressed();

  void    onNewIntent(Intent intent);

  void    onActivityResult(int requestCode, int resultCode, Intent data);

  void    onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

  void    onConfigurationChanged(Configuration newConfig);

  void    onRestoreInstanceState(Bundle savedInstanceState);

  void    onSaveInstanceState(Bundle outState);

  /**
   * From here on, each request such as sdkLogin has a ...Callback partner with the same String
   * payload, used for the result.
   */
  void    sdkInit(String eventData);

  void    sdkInitCallback(String eventData);

  void    sdkLogin(String eventData);

  void    sdkLoginCallback(String eventData);

  void    sdkPay(String eventData);

  void    sdkPayCallback(String eventData);

  void    sdkSubmitInfo(String eventData);

  void    sdkSubmitInfoCallback(String eventData);

  void    sdkLogout(String eventData);

  void    sdkLogoutCallback(String eventData);

  void    uploadProductIds(String eventData);

  /**
   * The boolean methods report whether a jump happened or whether a feature is supported.
   */
  boolean jumpThridparty(String eventData);

  void    showAccountCenter();

  boolean isSupportAccountCenter();

  void    showServiceDialog();

  void    showServiceDialogCallback(String eventData);

  void    showExitGameDialog();

  boolean isSupportExitDialog();

  boolean jumpComments(String eventData);

  void    googlePlayReview();

  void    SdkSubmitFilterInfo(String eventData);
}
