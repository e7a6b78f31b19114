/*
 * Sends analytics events to a Matomo server through one shared tracker that is built once from an
 * Activity. createInstance must run before getInstance returns anything but null, and only that
 * first call decides the endpoint and site. Each event gets its category from MatomoEventCategory
 * and its action string from MatomoEventAction. Its name is the host app's label. The initial
 * event also waits for an IP lookup and attaches the device SSAID and that IP as visit variables.
 */
package games.h365.sdk.util.matomo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import games.h365.sdk.util.SystemInfo;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.TrackHelper;

public class MatomoHelper {
    /**
     * Shared by all callers; it stays null until createInstance first runs.
     */
    private static MatomoHelper instance = null;
    /**
     * Built once in the constructor; every track call and the event-name lookup go through it.
     */
    private Tracker tracker;

    private MatomoHelper(Activity activity, boolean developerMode) {
        // The Activity is handed to Matomo.getInstance, and getEventName later reads the context
        // back from this tracker's Matomo.
        this.tracker = getBuilder(developerMode).build(Matomo.getInstance(activity));
        this.tracker.setDispatchInterval(0L); // Dispatch immediately
    }

    public static MatomoHelper createInstance(Activity activity, boolean developerMode){
        // Later calls return the existing helper and ignore their activity and developerMode
        // arguments, so the first call fixes the endpoint for the life of the process.
        if (instance == null) {
            instance = new MatomoHelper(activity, developerMode);
        }

        return instance;
    }

    /**
     * Returns null until createInstance has been called, so callers must check or ensure creation
     * first.
     */
    public static MatomoHelper getInstance(){
        return instance;
    }

    /**
     * developerMode selects site 2 on the monitor endpoint, else site 1.
     */
    private TrackerBuilder getBuilder(boolean developerMode) {
        int site;
        String url;

        if (developerMode) {
            site = 2;
            url = "https://monitor.example/matomo.php";
        } else {
            site = 1;
            url = "https://analytics.example/matomo.php";
        }

        return new TrackerBuilder(url, site, "AndroidSDK");
    }


    public void setUserId(String userId) {
        this.tracker.setUserId(userId);
    }

    public void sendInitialBehaviour() {
        // The event is built inside the callback, so nothing is sent until SystemInfo.getIp
        // delivers a result; the SSAID goes in visit-variable slot 1 and the IP in slot 2.
        SystemInfo.GetIpCallback cb = new SystemInfo.GetIpCallback() {
            @Override
            public void onGetIp(String ip) {
                TrackHelper.track()
                        .visitVariables(1, "ssaid", SystemInfo.getSSAID(tracker.getMatomo().getContext()))
                        .visitVariables(2, "ip", ip)
                        .event(getEventCategory(MatomoEventCategory.DEFAULT), getEventAction(MatomoEventAction.INIT))
                        .name(getEventName())
                        .with(tracker);
            }
        };

        SystemInfo.getIp(cb);
    }

    public void sendDownloadBehaviour() {
        TrackHelper.track()
                .download()
                .with(this.tracker);
    }

    public void setScreensBehaviour(Activity activity) {
        // Hooks screen tracking into the whole Application rather than only the given Activity.
        TrackHelper.track()
                .screens(activity.getApplication())
                .with(this.tracker);
    }



    /**
     * Example: sendEvent(WEBVIEW, LOGIN_SUCCESS) sends category "android webview" and action
     * "login_success", named after the app label.
     */
    public void sendEvent(MatomoEventCategory category, MatomoEventAction action) {
        String eventCategory = getEventCategory(category);
        String eventAction = getEventAction(action);
        String eventName = getEventName();

        TrackHelper.track()
                .event(eventCategory, eventAction)
                .name(eventName)
                .with(this.tracker);
    }



    private String getEventCategory(MatomoEventCategory category){
        // Every category starts from "android"; WEBVIEW and API append a suffix, so DEFAULT yields
        // plain "android".
        String eventCategory = "android";
        switch (category) {
            case WEBVIEW:
                eventCategory += " webview";
                break;
            case API:
                eventCategory += " api";
                break;
            case DEFAULT:
            default:
                break;
        }

        return eventCategory;
    }

    private String getEventAction(MatomoEventAction action) {
        String eventAction;

        // Each constant maps to a fixed string; PROFILE and PAYMENT gain "get_" and "create_"
        // prefixes that their constant names lack.
        switch (action) {
            case INIT:
                eventAction = "init";
                break;
            case SIGN_UP:
                eventAction = "signup";
                break;
            case SIGN_UP_SUCCESS:
                eventAction = "signup_success";
                break;
            case SIGN_UP_FAILURE:
                eventAction = "signup_failure";
                break;
            case LOGIN:
                eventAction = "login";
                break;
            case LOGIN_SUCCESS:
                eventAction = "login_success";
                break;
            case LOGIN_FAILURE:
                eventAction = "login_failure";
                break;
            case LOGOUT:
                eventAction = "logout";
                break;
            case LOGOUT_SUCCESS:
                eventAction = "logout_success";
                break;
            case LOGOUT_FAILURE:
                eventAction = "logout_failure";
                break;
             case PROFILE:
                 eventAction = "get_profile";
                 break;
            case PROFILE_FINISH:
                eventAction = "get_profile_finish";
                break;
            case PAYMENT:
                eventAction = "create_payment";
                break;
            case PAYMENT_FINISH:
                eventAction = "create_payment_finish";
                break;
             case OPEN_PAYMENT_URL:
                 eventAction = "open_payment_url";
                 break;
            // Every current constant has its own case, so this branch also serves to keep
            // eventAction definitely assigned for the compiler.
            default:
                eventAction = "default";
                break;
        }

        return eventAction;
    }

    private String getEventName() {
        String eventName;
        // The context comes from the tracker's Matomo instance, so this relies on the constructor
        // having built the tracker.
        Context context = this.tracker.getMatomo().getContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            // Looks up the user-visible label of the app's own package.
            eventName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, the raw package name becomes the event name
            // instead.
            eventName = context.getPackageName();
        }
        return eventName;
    }
}
