/*
 * A retryable task that posts the device header to the activation URI and marks itself done after
 * a successful post. It takes its retry intervals from TaskIntervals.activatorIntervals and has a
 * one-hour interval.
 */
package task;

import com.bytedance.applog.UriConfig;

import util.Logger;

import org.json.JSONObject;

public class ActivatorTask extends BaseTask {
    public ActivatorTask(Engine appLogInstance) {
        super(appLogInstance);
    }

    @Override
    public String getName() {
        return "activator";
    }

    @Override
    public long[] getIntervals() {
        return TaskIntervals.activatorIntervals;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public boolean doWork() {
        boolean isSuccess = false;

        data.HeaderManager header = engine.header;

        // When the status is 0, no request is made and the task returns false.
        if(header.getStatus() != 0){
            UriConfig uriConfig = engine.getUriConfig();
            JSONObject jsonObject = header.getHeader();
            if(jsonObject != null){
                StringBuilder builder = new StringBuilder(uriConfig.getActiveUri());
                // The URL is the activation URI with the header's query parameters added. The same
                // header object is then sent as the POST body.
                String url = net.UrlBuilder.build(engine.context, header.getHeader(), builder,true);

                isSuccess = net.NetHelper.postRequest(url, jsonObject);
            } else {
                Logger.log("U SHALL NOT PASS!", null);
            }
        }

        // done is set only on success. A failure leaves the task open for retry.
        if(isSuccess){
            done = true;
        }
        return isSuccess;
    }

    @Override
    public long getIntervalMillis() {
        // 3600000 ms is one hour.
        return 3600000;
    }
}
