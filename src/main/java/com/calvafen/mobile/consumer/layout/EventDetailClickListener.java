/*
 * Opens the detail screen for one event when its view is tapped. It first records a detail-view
 * analytics event under the event's id, then starts the detail activity with the event's JSON
 * passed as a string extra.
 */
package com.calvafen.mobile.consumer.layout;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvafen.mobile.consumer.event.EventItem;
import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;

class EventDetailClickListener implements View.OnClickListener {
    /**
     * The activity is used both as the intent's context and to launch the screen, so the listener
     * holds onto it for as long as the view keeps the listener.
     */
    private final Activity activity;
    private final EventItem event;
    private final AnalyticsHelper tracker;

    public EventDetailClickListener(Activity activity, AnalyticsHelper tracker, EventItem event) {
        this.event = event;
        this.activity = activity;
        this.tracker = tracker;
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the launch, so the detail view is recorded even if starting the
        // activity fails.
        tracker.track(new TrackingEvent(EventType.EVENT, AnalyticsEvent.DETAIL, event.getId()));
        Intent intent = new Intent(activity, EventDetailActivity.class);
        // The event travels as serialized JSON text, so the receiving activity must read it under
        // this same key and parse it back.
        intent.putExtra("event_json", event.getJson().toString());
        activity.startActivity(intent);
    }
}
