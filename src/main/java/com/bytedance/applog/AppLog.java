package com.bytedance.applog;

import android.app.Application;

import java.util.Map;

import net.NetHelper;
import task.Engine;

/**
 * The SDK's entry: one engine per process, started on the Application.
 */
public final class AppLog {
    public interface NetClient {
        /** Posts the body and returns the server's answer. */
        String post(String url, byte[] body, Map<String, String> headers) throws Exception;
    }

    private static final NetClient NET_CLIENT = NetHelper::post;
    private static Engine engine;

    public static synchronized Engine init(Application app, String aid, String channel, UriConfig uriConfig, IPicker picker) {
        if (engine == null) {
            engine = new Engine(app, aid, channel, uriConfig, picker);
            engine.start();
        }
        return engine;
    }

    public static NetClient getNetClient() {
        return NET_CLIENT;
    }

    /** Forbidden: the running engine's header stops carrying phone details. */
    public static void setForbidReportPhoneDetailInfo(boolean forbid) {
        if (engine != null) {
            engine.header.forbidPhoneDetail = forbid;
            if (forbid) {
                engine.header.putHeader("sim_serial_number", null);
            }
        }
    }
}
