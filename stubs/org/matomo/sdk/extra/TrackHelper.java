/*
 * Stand-in for the Matomo Android SDK's TrackHelper (not served here): builds one hit (an event
 * with its name, visit variables, a download) and hands it to a Tracker; screens registers for the
 * application's activities, so that each one resumed is tracked as a screen view.
 */
package org.matomo.sdk.extra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.matomo.sdk.Tracker;

public class TrackHelper {
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, List<String>> visitVariables = new TreeMap<>();
    private boolean download;
    private Application screensOf;

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public TrackHelper visitVariables(int id, String name, String value) {
        visitVariables.put(String.valueOf(id), Arrays.asList(name, value));
        return this;
    }

    public TrackHelper event(String category, String action) {
        params.put("e_c", category);
        params.put("e_a", action);
        return this;
    }

    public TrackHelper name(String name) {
        params.put("e_n", name);
        return this;
    }

    public TrackHelper download() {
        download = true;
        return this;
    }

    public TrackHelper screens(Application application) {
        screensOf = application;
        return this;
    }

    public void with(Tracker tracker) {
        if (screensOf != null) {
            screensOf.registerActivityLifecycleCallbacks(new ScreenTracking(tracker));
            return;
        }
        String packageName = tracker.getMatomo().getContext().getPackageName();
        params.put("url", "http://" + packageName);
        // This stub adds the download parameter on every call that set download(); Matomo's own
        // helper sends the application's download only once per app version.
        if (download) {
            params.put("download", "http://" + packageName);
        }
        if (!visitVariables.isEmpty()) {
            params.put("_cvar", new Gson().toJson(visitVariables));
        }
        tracker.track(params);
    }

    private static class ScreenTracking implements Application.ActivityLifecycleCallbacks {
        private final Tracker tracker;

        ScreenTracking(Tracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Map<String, String> params = new HashMap<>();
            params.put("url", "http://" + activity.getPackageName() + "/" + activity.getLocalClassName());
            params.put("action_name", activity.getLocalClassName());
            tracker.track(params);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
