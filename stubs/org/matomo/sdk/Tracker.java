/*
 * Stand-in for the Matomo Android SDK's Tracker (not served here): each hit is sent as one GET to
 * the tracking endpoint, with the Matomo tracking parameters, on a background thread once the
 * dispatch interval has passed; a hit that fails to send is dropped.
 */
package org.matomo.sdk;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Tracker {
    private static final ScheduledExecutorService DISPATCHER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "matomo-dispatch");
        thread.setDaemon(true);
        return thread;
    });

    private final Matomo matomo;
    private final String apiUrl;
    private final int siteId;
    private volatile String userId;
    private volatile long dispatchInterval;

    Tracker(Matomo matomo, String apiUrl, int siteId) {
        this.matomo = matomo;
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public Matomo getMatomo() {
        return matomo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDispatchInterval(long dispatchInterval) {
        this.dispatchInterval = dispatchInterval;
    }

    public void track(Map<String, String> params) {
        Uri.Builder builder = Uri.parse(apiUrl).buildUpon()
                .appendQueryParameter("idsite", String.valueOf(siteId))
                .appendQueryParameter("rec", "1");
        if (userId != null) {
            builder.appendQueryParameter("uid", userId);
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        String url = builder.build().toString();

        DISPATCHER.schedule(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
            }
        }, dispatchInterval, TimeUnit.MILLISECONDS);
    }
}
