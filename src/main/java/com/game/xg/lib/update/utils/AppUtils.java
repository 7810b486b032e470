/*
 * Holds one activity, a Handler and the id of the thread that called init in static fields, and
 * resolves app resources and package info through that activity's application context. init must
 * run before anything else, because every resource getter dereferences the stored activity.
 * runOnUIThread uses the recorded thread id to choose between running a task inline and posting it
 * to the Handler.
 */
package com.game.xg.lib.update.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.game.xg.lib.core.XGAppActivityBase;

public class AppUtils {

	/**
	 * Thread id captured by init; isRunOnUIThread treats only this thread as the UI thread.
	 */
	private static int mainThreadId;
	private static Handler handler;
	private static XGAppActivityBase s_activity;

	public static XGAppActivityBase getAppAcitivity() {
		return s_activity;
	}

	/**
	 * Reads versionCode for this app's own package; if the lookup throws NameNotFoundException,
	 * the trace is printed and 0 is returned.
	 */
	public static int getAppVersionCode() {
		int versionCode = 0;
		PackageInfo packInfo;
		try {
			packInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Same lookup as getAppVersionCode, but a failed lookup yields null instead of a name.
	 */
	public static String getAppVersionName() {
		String versionName = null;
		PackageInfo packInfo;
		try {
			packInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static Bitmap getBitmap(@DrawableRes int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), id);
		return bitmap;
	}

	public static int getColor(@ColorRes int resId) {
		return getContext().getResources().getColor(resId);
	}

	public static ColorStateList getColorStateList(int resId) {
		return getContext().getResources().getColorStateList(resId);
	}

	public static Context getContext() {
		return s_activity.getApplicationContext();
	}

	public static int getDimen(int resId) {
		return getContext().getResources().getDimensionPixelSize(resId);
	}

	public static Drawable getDrawable(@DrawableRes int id) {
		return getContext().getResources().getDrawable(id);
	}

	public static Handler getHandler() {
		return handler;
	}

	public static int getMainThreadId() {
		return mainThreadId;
	}

	public static String getString(int resId) {
		return getContext().getResources().getString(resId);
	}

	public static String[] getStringArray(int resId) {
		return getContext().getResources().getStringArray(resId);
	}

	public static View inflate(int resId) {
		return View.inflate(getContext(), resId, null);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so calling this on the main thread makes
	 * both posted tasks and the recorded thread id refer to it.
	 */
	public static void init(XGAppActivityBase appActivity) {
		s_activity = appActivity;
		handler = new Handler();
		mainThreadId = android.os.Process.myTid();
	}

	public static boolean isRunOnUIThread() {
		int myTid = android.os.Process.myTid();
		return myTid == getMainThreadId();
	}

	/**
	 * UI主线程
	 */
	public static void runOnUIThread(Runnable runnable) {
		// On the recorded thread the task runs synchronously and finishes before this call
		// returns; anywhere else it is queued and runs later.
		if (isRunOnUIThread()) {
			runnable.run();
		} else {
			getHandler().post(runnable);
		}
	}
}
