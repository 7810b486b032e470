/*
 * At process start, stores the application as a static context and then starts a crash-reporting
 * agent with three string values looked up by resource name.
 */
package com.game.xg.sanguo;

import android.content.Context;
import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;
import com.game.xg.lib.bugly.BuglyAgent;
import com.melredor.sdk.MLApplication;

public class GameApplication extends MLApplication {

    private static Context appContext;

    private void initBugly() {

        // appContext must already be set by onCreate, since each id lookup resolves through it.
        String buglyAppId = getString(XGResourceUtils.getStringId(appContext, "bugly_app_id"));
        String proName = getString(XGResourceUtils.getStringId(appContext, "pro_name"));
        String ioSentryDsn = getString(XGResourceUtils.getStringId(appContext, "io_sentry_dsn"));

        Log.d(XGLogger.Tag, "bugly_app_id: " + buglyAppId + ", pro_name: " + proName + ", io_sentry_dsn: " + ioSentryDsn);

        BuglyAgent.initSDK(appContext, buglyAppId, proName, ioSentryDsn);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        initBugly();
    }
}
