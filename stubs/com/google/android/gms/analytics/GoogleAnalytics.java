// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics): makes Trackers.
// Nothing is sent anywhere; every hit a tracker sends is recorded here for tests to read.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
    private static final List<Map<String, String>> sentHits = new ArrayList<>();

    private GoogleAnalytics() {}

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    static void record(Map<String, String> hit) {
        synchronized (sentHits) {
            sentHits.add(hit);
        }
    }

    /** For tests: every hit sent by any tracker, oldest first. */
    public static List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }

    /** For tests: forgets the recorded hits. */
    public static void clearSentHits() {
        synchronized (sentHits) {
            sentHits.clear();
        }
    }
}
