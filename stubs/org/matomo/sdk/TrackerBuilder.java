/*
 * Stand-in for the Matomo Android SDK's TrackerBuilder (not served here): the tracking endpoint
 * and site id of the Tracker it builds.
 */
package org.matomo.sdk;

public class TrackerBuilder {
    private final String apiUrl;
    private final int siteId;

    /**
     * The tracker's name only tells several trackers apart; one tracker is built here.
     */
    public TrackerBuilder(String apiUrl, int siteId, String trackerName) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public Tracker build(Matomo matomo) {
        return new Tracker(matomo, apiUrl, siteId);
    }
}
