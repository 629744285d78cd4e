// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics). send records the hit
// (with the tracking id and the current screen name) in GoogleAnalytics.getSentHits().
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The enable flags are only stored and change nothing, whereas the library acts on them, e.g.
 * reporting uncaught exceptions.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("trackingId", trackingId);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        GoogleAnalytics.record(hit);
    }
}
