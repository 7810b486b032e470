/*
 * Both overloads end in one user POST to event/report carrying the extra fields, the event name,
 * the label and the host's uid. The callback logs a failure and then passes the result on to the
 * listener, if one was given.
 */
package com.mivaria.operate.impl.report;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.JsonModel;

import java.util.Map;

/**
 * Posts a user-interface event (an exposure or a click, named by its label) to the server.
 */
public class ImplEventReport {

    public static void report(String event, Map<String, String> extra, AlListener<JsonModel> listener) {
        report(event, "", extra, listener);
    }

    public static void report(String event, String label, Map<String, String> extra, final AlListener<JsonModel> listener) {
        // Extra fields go in after game_key, so they can replace it. Event, label and uid are set
        // after the extras, so they overwrite any extra keys with those names.
        ImplApiProvider.userPost("event", "report")
                .body(extra)
                .body("event", event)
                .body("label", label == null ? "" : label)
                .body("uid", DLLImplApk.singleton().getProvider().getUid())
                .execute(result -> {
                    if (!result.success()) AlLog.v("event %s not reported: %s", event, result);
                    if (listener != null) listener.onFinished(result);
                });
    }
}
