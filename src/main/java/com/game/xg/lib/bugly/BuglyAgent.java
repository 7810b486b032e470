/*
 * Reports errors to two back ends, the Bugly CrashReport library and Sentry, through a static
 * facade. initSDK must run first: it stores the context and debug flag in static fields, starts
 * Bugly, and then configures Sentry, whose callbacks read those fields later. postException sends
 * one error to both services, while log writes only to Bugly's log buffer. setAppVersion also
 * reads the stored context, so it belongs after initSDK; the version it saves becomes part of the
 * Sentry release name on the next init.
 */
package com.game.xg.lib.bugly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.game.xg.lib.PreferencesUtils;
import com.game.xg.lib.XGLogger;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.android.core.AnrIntegration;
import io.sentry.android.core.NdkIntegration;
import io.sentry.android.core.SentryAndroid;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BuglyAgent {
  /**
   * Holds the Context passed to initSDK. SentryAndroid.init and AnrIntegration use this field
   * rather than a context argument, so it must be assigned before initSentrySdk runs.
   */
  @SuppressLint("StaticFieldLeak")
  private static Context _context;
  /**
   * Read inside the Sentry beforeSend callback each time an event is sent, so a later initSDK call
   * also changes that callback's logging.
   */
  private static boolean _isDebug = false;
  private static String _proName;
  private static String _appVersion;

  private static String _ioSentryDsn;

  /**
   * Looks the Sentry NDK class up by name, so NdkIntegration is added only when that class is on
   * the classpath; null means it is absent.
   */
  private static Class<?> getSentryNdkClass() {
    try {
      return Class.forName("io.sentry.android.ndk.SentryNdk");
    } catch (ClassNotFoundException x) {
      return null;
    }
  }

  private static void initSentrySdk(Context context, String proName, String ioSentryDsn, boolean isDebug) {
    _appVersion = PreferencesUtils.getAppVersion(context);
    _proName = proName;
    _ioSentryDsn = ioSentryDsn;
    if (TextUtils.isEmpty(_appVersion)) {
      _appVersion = "1.0.0";
    }
    if (TextUtils.isEmpty(_proName) || _proName.equals("undefined")) {
      _proName = "xg-test";
    }
    if (TextUtils.isEmpty(_ioSentryDsn) || _ioSentryDsn.equals("undefined")) {
      _ioSentryDsn = "https://YOUR_SENTRY_PUBLIC_KEY@sentry.example/4";
    }
    Log.d(XGLogger.Tag, "BuglyAgent _context: " + _context);
    Log.d(XGLogger.Tag, "BuglyAgent appVersion: " + _appVersion);
    Log.d(XGLogger.Tag, "BuglyAgent proName: " + _proName);
    Log.d(XGLogger.Tag, "BuglyAgent ioSentryDsn: " + _ioSentryDsn);
    Log.d(XGLogger.Tag, "BuglyAgent isDebug: " + _isDebug);
    SentryAndroid.init(_context, options -> {
      options.setDebug(_isDebug);
      options.setDsn(_ioSentryDsn);
      options.setRelease(_proName + "@" + _appVersion);
      options.setEnableAutoSessionTracking(true);
      options.setEnableUncaughtExceptionHandler(true);

      Class<?> ndkClass = getSentryNdkClass();
      if (ndkClass != null) {
        options.addIntegration(new NdkIntegration(ndkClass));
      }
      options.setEnableNdk(true);

      // For events that carry a throwable, adds project name, exception class and a trimmed
      // message to Sentry's default grouping, so reports can split or merge by message text.
      options.setBeforeSend((event, hint) -> {
        if (_isDebug) {
          Log.e(XGLogger.Tag, "options.setBeforeSend eventMsg: " + event.getMessage());
          Log.e(XGLogger.Tag, "options.setBeforeSend eventId: " + event.getEventId());
          Log.e(XGLogger.Tag, "options.setBeforeSend log: " + event.getLogger());
          Log.e(XGLogger.Tag, "options.setBeforeSend transaction: " + event.getTransaction());
          Log.e(XGLogger.Tag, "options.setBeforeSend dist: " + event.getDist());
          Log.e(XGLogger.Tag, "options.setBeforeSend release: " + event.getRelease());
        }
        //自定义聚类
        if (event.getThrowable() != null) {
          var throwable = event.getThrowable();
          var exName = throwable.getClass().getSimpleName();
          var exMsg = "xg_" + throwable.getMessage();
          exMsg = exMsg.replaceAll("\n", "");

          // Cutting at this marker keeps the stack out of the key. For example,
          // postException("IOError", "disk full", ...) yields a message that reduces to
          // "xg_Uncaught Exception: - msg : IOError:disk full " once the newlines are removed and
          // the detail part is cut. A null message becomes "xg_null".
          var detailKey = "- detail :";
          var detailBeginIndex = exMsg.indexOf(detailKey);
          if (detailBeginIndex >= 0) {
            exMsg = exMsg.substring(0, detailBeginIndex);
          }

          List<String> fingerprintList = Arrays.asList(
            "{{ default }}",
            "appName: " + _proName,
            "exName: " + exName,
            "exMsg: " + exMsg);
          event.setFingerprints(fingerprintList);
        }
        return event;
      });

      options.addIntegration(new AnrIntegration(_context));
      options.setAttachStacktrace(true);
      options.setEnvironment(_isDebug ? "debug" : "production");
      options.getLogs().setEnabled(true);
      // Keeps a structured log entry only when its level's enum ordinal is at least WARNING's;
      // returning null drops lower-level entries before they are sent.
      options.getLogs().setBeforeSend((event) -> {
        if (event.getLevel().ordinal() >= SentryLevel.WARNING.ordinal()) {
          return event;
        }
        return null;
      });
    });
  }

  /**
   * Sentry receives only name and stack, wrapped in a new RuntimeException; category and reason
   * reach logcat only. The " - detail : " marker placed before the stack is where the beforeSend
   * fingerprinting cuts the message.
   */
  private static void SentryPostException(int category, String name, String reason, String stack,
                                          Map<String, String> extras) {
    var errMsg = "\nUncaught Exception:\n - msg : " + name + "\n - detail : " + "\n" + stack + "\n";
    Log.d(XGLogger.Tag, "SentryPostException category: " + category);
    Log.d(XGLogger.Tag, "SentryPostException name: " + name);
    Log.d(XGLogger.Tag, "SentryPostException reason: " + reason);
    Log.d(XGLogger.Tag, "SentryPostException stack: " + stack);
    Log.d(XGLogger.Tag, "SentryPostException errMsg: " + errMsg);
    Sentry.captureException(new RuntimeException(errMsg));
  }

  public static void initSDK(Context context, String appId, String proName, String ioSentryDsn) {
    initSDK(context, appId, proName, ioSentryDsn, false);
  }

  /**
   * The static fields are set before Bugly and Sentry start, because initSentrySdk reads _context
   * and _isDebug instead of its own arguments. Bugly receives the application context.
   */
  public static void initSDK(Context context, String appId, String proName, String ioSentryDsn, boolean isDebug) {
    _context = context;
    _isDebug = isDebug;
    CrashReport.initCrashReport(context.getApplicationContext(), appId, isDebug);
    initSentrySdk(context, proName, ioSentryDsn, isDebug);
  }


  /**
   * Sends a fixed RuntimeException straight to Sentry to check the setup; Bugly is not involved.
   */
  public static void TestDebug()
  {
    Log.d(XGLogger.Tag, "BuglyAgent TestDebug()");
    Sentry.captureException(new RuntimeException("BuglyAgent test Sentry debug!!!"));
  }

  /**
   * The level is a single lowercase letter. Any other string is ignored, and a null level throws
   * NullPointerException from the String switch.
   */
  public static void log(String level, String log) {
    switch (level) {
      case "w":
        BuglyLog.w(XGLogger.Tag, log);
        break;
      case "e":
        BuglyLog.e(XGLogger.Tag, log);
        break;
      case "d":
        BuglyLog.d(XGLogger.Tag, log);
        break;
      case "i":
        BuglyLog.i(XGLogger.Tag, log);
        break;
      case "v":
        BuglyLog.v(XGLogger.Tag, log);
        break;
    }
  }

  /**
   * Folds the reason into the name as "name:reason" and passes no extras. For example, ("IOError",
   * "disk full") reaches Sentry with msg "IOError:disk full".
   */
  public static void postException(int category, String name, String reason, String stack) {
    postException(category, name + ":" + reason, reason, stack, null);
  }

  /**
   * Saves the version through PreferencesUtils, which initSentrySdk reads on the next init, and
   * updates Bugly immediately; the running Sentry release keeps its old value. Depends on _context
   * from initSDK.
   */
  public static void setAppVersion(String appVersion) {
    if (TextUtils.isEmpty(appVersion)) {
      appVersion = "1.0.0";
    }
    PreferencesUtils.setAppVersion(_context, appVersion);
    CrashReport.setAppVersion(_context, appVersion);
  }

  /**
   * Bugly receives all five values unchanged; the Sentry copy is built by SentryPostException.
   */
  public static void postException(int category, String name, String reason, String stack,
                                   Map<String, String> extras) {
    CrashReport.postException(category, name, reason, stack, extras);
    SentryPostException(category, name, reason, stack, extras);
  }
}
