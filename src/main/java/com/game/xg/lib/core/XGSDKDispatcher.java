/*
 * Gives each XGSDKInterface method a static counterpart that takes the target object as its first
 * parameter, followed by that method's own arguments. No body reads obj or any other argument, so
 * calling through this class changes no SDK state and produces no callbacks. The class is abstract
 * and has no fields, so it is used only through its class name, and call order does not matter.
 */
package com.game.xg.lib.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

// Default no-op implementations of the XGSDKInterface callbacks.
public abstract class XGSDKDispatcher {
  public static void sdkInit(XGSDKInterface obj, String eventData) {
  }

  public static void sdkInitCallback(XGSDKInterface obj, String eventData) {
  }

  public static void sdkLogin(XGSDKInterface obj, String eventData) {
  }

  public static void sdkLoginCallback(XGSDKInterface obj, String eventData) {
  }

  public static void sdkPay(XGSDKInterface obj, String eventData) {
  }

  public static void sdkPayCallback(XGSDKInterface obj, String eventData) {
  }

  public static void sdkSubmitInfoCallback(XGSDKInterface obj, String eventData) {
  }

  public static void sdkSubmitInfo(XGSDKInterface obj, String eventData) {
  }

  public static void sdkLogoutCallback(XGSDKInterface obj, String eventData) {
  }

  public static void sdkLogout(XGSDKInterface obj, String eventData) {
  }

  public static void uploadProductIds(XGSDKInterface obj, String eventData) {
  }

  /**
   * Each of the four boolean methods here (jumpThridparty, isSupportAccountCenter,
   * isSupportExitDialog, jumpComments) returns false whatever obj and eventData are, so callers
   * always see the feature as unsupported or the action as not done.
   */
  public static boolean jumpThridparty(XGSDKInterface obj, String eventData) {
    return false;
  }

  public static void showAccountCenter(XGSDKInterface obj) {
  }

  public static boolean isSupportAccountCenter(XGSDKInterface obj) {
    return false;
  }

  public static void showServiceDialog(XGSDKInterface obj) {
  }

  public static void showServiceDialogCallback(XGSDKInterface obj, String eventData) {
  }

  public static void showExitGameDialog(XGSDKInterface obj) {
  }

  public static boolean isSupportExitDialog(XGSDKInterface obj) {
    return false;
  }

  public static boolean jumpComments(XGSDKInterface obj, String eventData) {
    return false;
  }

  public static void googlePlayReview(XGSDKInterface obj) {
  }

  public static void SdkSubmitFilterInfo(XGSDKInterface obj, String eventData) {
  }

  /**
   * The lifecycle counterparts from here to onSaveInstanceState ignore both obj and the Android
   * objects passed in, such as Intents, Bundles and permission results.
   */
  public static void onStart(XGSDKInterface obj) {
  }

  public static void onResume(XGSDKInterface obj) {
  }

  public static void onPause(XGSDKInterface obj) {
  }

  public static void onDestroy(XGSDKInterface obj) {
  }

  public static void onRestart(XGSDKInterface obj) {
  }

  public static void onStop(XGSDKInterface obj) {
  }

  public static void onBackPressed(XGSDKInterface obj) {
  }

  public static void onNewIntent(XGSDKInterface obj, Intent intent) {
  }

  public static void onActivityResult(XGSDKInterface obj, int requestCode, int resultCode, Intent data) {
  }

  public static void onRequestPermissionsResult(XGSDKInterface obj, int requestCode, String[] permissions, int[] grantResults) {
  }

  public static void onConfigurationChanged(XGSDKInterface obj, Configuration newConfig) {
  }

  public static void onRestoreInstanceState(XGSDKInterface obj, Bundle savedInstanceState) {
  }

  public static void onSaveInstanceState(XGSDKInterface obj, Bundle outState) {
  }

  /**
   * Unlike XGSDKInterface.init, this does not use the Context it receives.
   */
  public static void init(XGSDKInterface obj, Context context) {
  }
}
