/*
 * Fetches remote settings and saves them. It posts a tagged request containing the device header
 * to the settings URI, accepts the reply only when its magic_tag is "ss_app_log", and takes the
 * reply's "config" object. Observers are told whether that config differs from the one in memory,
 * even when it is null. A non-null config is checked field by field and written to
 * SharedPreferences, including the fetch time read by the constructor. Handler message 13 is then
 * queued again. doWork returns whether a config was obtained.
 */
package task;

import android.content.SharedPreferences;

import com.bytedance.applog.AppLog;

import java.util.HashMap;

import util.JsonUtils;
import util.Logger;
import util.ObserverHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新配置。
 */
public class ConfigTask extends BaseTask {


    public ConfigTask(Engine appLogInstance) {
        // Gives the base task the time of the last saved config, or 0 when no config has ever been
        // saved.
        super(appLogInstance, appLogInstance.configManager.prefs.getLong("app_log_last_config_time", 0));
    }

    @Override
    public String getName() {
        return "configer";
    }

    @Override
    public long[] getIntervals() {
        return TaskIntervals.configIntervals;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public long getIntervalMillis() {
        return 3600000;
    }

    @Override
    public boolean doWork() {
        JSONObject remoteConfig = null;
        data.HeaderManager header = engine.header;
        JSONObject jsonObject = header.getHeader();

        // When the status is 0 or there is no header, no request is sent and the method returns
        // false.
        if (header.getStatus() == 0 || jsonObject == null) {
            return false;
        }

        JSONObject request = new JSONObject();
        try {
            request.put("magic_tag", "ss_app_log");
            request.put("header", jsonObject);
            request.put("_gen_time", System.currentTimeMillis());
            StringBuilder builder = new StringBuilder(engine.getUriConfig().getSettingUri());
            String url = net.UrlBuilder.build(engine.context, header.getHeader(), builder,true);
            // The query parameters in NetHelper.queryParams are added to the settings URL.
            url = net.NetHelper.appendQuery(url, net.NetHelper.queryParams);

            HashMap headers = net.NetHelper.getHeaders();
            String response = null;

            // A network error leaves response null, which is handled below as no config.
            try {
                // The request body is encoded with util.Codec before it is posted.
                byte[] monitorBytes = util.Codec.encode(request.toString());
                response = AppLog.getNetClient().post(url, monitorBytes, headers);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Malformed JSON leaves remoteConfig null. A null config skips every save below.
            if(response != null){
                try {
                    remoteConfig = new JSONObject(response);
                    net.NetHelper.handleResponse(remoteConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // A reply without the matching magic_tag, or without a "config" object, produces null.
            if(remoteConfig != null && "ss_app_log".equals(remoteConfig.optString("magic_tag", ""))){
                remoteConfig = remoteConfig.optJSONObject("config");
            } else {
                remoteConfig = null;
            }

        } catch (JSONException e) {
            // sneakyThrow lets a JSONException from put leave the method without being declared.
            throw ConfigTask.<RuntimeException>sneakyThrow(e);
        }

        data.ConfigManager configManager = engine.configManager;
        // The first argument is true when the fetched config differs from the stored one. The call
        // happens even when the fetch failed.
        ObserverHolder.get().onRemoteConfigGet(!JsonUtils.isSame(remoteConfig, configManager.remoteConfig), remoteConfig);

        if(null != remoteConfig){

            // A value of -1, meaning absent, leaves the current setting alone. 0 allows phone
            // details, and any positive value forbids them.
            int forbidReportPhoneDetailInfo = remoteConfig.optInt("forbid_report_phone_detail_info", -1);
            if (forbidReportPhoneDetailInfo >= 0) {
                AppLog.setForbidReportPhoneDetailInfo(forbidReportPhoneDetailInfo > 0);
            }
            if(Logger.debug){
                Logger.log(common.Strings.builder("setConfig, ").append(remoteConfig.toString()).toString(), null);
            }

            configManager.remoteConfig = remoteConfig;
            // 保存Config
            SharedPreferences.Editor editor = configManager.prefs.edit();
            // Values from 1 to 604800 seconds (7 days) are stored in milliseconds; for example, 30
            // becomes 30000. Any other value removes the key.
            long sessionInterval = remoteConfig.optInt("session_interval", 0);
            if (sessionInterval > 0 && sessionInterval <= 604800L) {
                editor.putLong("session_interval", sessionInterval * 1000);
            } else {
                editor.remove("session_interval");
            }
            long batchEventInterval = remoteConfig.optInt("batch_event_interval", 0);
            if (batchEventInterval > 0 && batchEventInterval <= 604800L) {
                editor.putLong("batch_event_interval", batchEventInterval * 1000);
            } else {
                editor.remove("batch_event_interval");
            }
            // This value is stored as given, with no conversion to milliseconds.
            int sendLaunchTimely = remoteConfig.optInt("send_launch_timely", 0);
            if (sendLaunchTimely > 0 && sendLaunchTimely <= 604800L) {
                editor.putInt("send_launch_timely", sendLaunchTimely);
            } else {
                editor.remove("send_launch_timely");
            }
            // This interval needs more than 20 seconds to be kept. For example, 20 removes the key
            // and 21 stores 21000.
            long abTestFetchInterval = remoteConfig.optInt("abtest_fetch_interval", 0);
            if (abTestFetchInterval > 20 && abTestFetchInterval <= 604800L) {
                editor.putLong("abtest_fetch_interval", abTestFetchInterval * 1000);
            } else {
                editor.remove("abtest_fetch_interval");
            }
            // The value defaults to true when absent. Only true is stored, and false removes the
            // key. Logger.collectEnabled follows the value in both cases.
            boolean bavLogCollect = remoteConfig.optBoolean("bav_log_collect", true);
            if (bavLogCollect) {
                editor.putBoolean("bav_log_collect", true);
            } else {
                editor.remove("bav_log_collect");
            }
            Logger.collectEnabled = bavLogCollect;
            boolean bavAbConfig = remoteConfig.optBoolean("bav_ab_config", false);
            if (bavAbConfig) {
                editor.putBoolean("bav_ab_config", true);
            } else {
                editor.remove("bav_ab_config");
            }
            JSONArray realTimeEvents = remoteConfig.optJSONArray("real_time_events");
            if (realTimeEvents != null && realTimeEvents.length() > 0) {
                editor.putString("real_time_events", realTimeEvents.toString());
            } else {
                editor.remove("real_time_events");
            }
            // The in-memory realTimeEvents is cleared at the same time as the saved string is
            // updated.
            configManager.realTimeEvents = null;
            int bavMonitorRate = remoteConfig.optInt("bav_monitor_rate", 0);
            // Only a percentage from 1 to 100 is kept.
            if (bavMonitorRate > 0 && bavMonitorRate <= 100) {
                editor.putInt("bav_monitor_rate", bavMonitorRate);
            } else {
                editor.remove("bav_monitor_rate");
            }
            int httpMonitorPort = remoteConfig.optInt("http_monitor_port", 0);
            // A port that is zero or below leaves any saved port unchanged, unlike the other keys,
            // which are removed.
            if (httpMonitorPort > 0) {
                editor.putInt("http_monitor_port", httpMonitorPort);
            }
            long time = System.currentTimeMillis();
            // This is the time the constructor reads the next time a ConfigTask is created.
            editor.putLong("app_log_last_config_time", time);
            int forbidReportPhoneDetailInfo2 = remoteConfig.optInt("forbid_report_phone_detail_info", -1);
            if (forbidReportPhoneDetailInfo2 >= 0) {
                editor.putBoolean("forbid_report_phone_detail_info", forbidReportPhoneDetailInfo2 > 0);
            }
            editor.apply();
            // apply updates the in-memory SharedPreferences at once, so this read already sees the
            // flag just written.
            header.forbidPhoneDetail = configManager.prefs.getBoolean("forbid_report_phone_detail_info", false);

            // When phone details are not allowed, sim_serial_number is set to null in the header.
            if (!header.isPhoneDetailAllowed()) {
                header.putHeader("sim_serial_number", null);
            }
            // Removing message 13 before sending it leaves at most one copy of it in the queue.
            engine.handler.removeMessages(13);
            engine.handler.sendEmptyMessage(13);

        }

        return null != remoteConfig;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Generic types are erased, so the checked exception is thrown as it is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) throwable;
    }

}
