/*
 * A click handler bound to one activity, tracker and number. It logs the dial event, then starts
 * the dialer for that number.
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

/**
 * Records a dial event with the number, then opens the dialer with the number filled in.
 */
public class PhoneCallClickListener implements View.OnClickListener {
    private final Activity activity;
    private final AnalyticsHelper tracker;
    private final String phoneNumber;

    public PhoneCallClickListener(Activity activity, AnalyticsHelper tracker, String phoneNumber) {
        this.activity = activity;
        this.tracker = tracker;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        // The number itself is the event's label, so analytics can tell which number was dialed.
        tracker.track(new TrackingEvent(EventType.STORE, AnalyticsEvent.DIAL_NUMBER, phoneNumber));
        // ACTION_DIAL only fills in the dialer and leaves placing the call to the user; 5551234
        // becomes tel:5551234.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }
}
