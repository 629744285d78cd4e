/*
 * A click handler bound at construction to one activity, tracker and store. Each click logs the
 * event first and then leaves the app for a maps activity.
 */
package com.calvafen.mobile.consumer.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;

/**
 * Records a directions event with the store id, then asks a maps app for directions to the
 * store's coordinates.
 */
public class DirectionsClickListener implements View.OnClickListener {
    private final Activity activity;
    private final AnalyticsHelper tracker;
    private final StoreModel store;

    public DirectionsClickListener(Activity activity, AnalyticsHelper tracker, StoreModel store) {
        this.activity = activity;
        this.tracker = tracker;
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        // Tracked first, so the event is recorded before control passes to the maps activity.
        tracker.track(new TrackingEvent(EventType.STORE, AnalyticsEvent.GET_DIRECTIONS, store.getId()));
        // The destination is the raw coordinates joined by a comma: latitude 51.5 and longitude
        // -0.12 give daddr=51.5,-0.12.
        Uri uri = Uri.parse("http://maps.google.com/maps?daddr=" + store.getLatitude() + "," + store.getLongitude());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
