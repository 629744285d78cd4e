/*
 * On tap, records an analytics event carrying the tracking name and then opens the given URL in
 * the in-app web view screen, passing the same name along.
 */
package com.calvafen.mobile.consumer.layout;

import android.app.Activity;
import android.view.View;

import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;

import java.util.HashMap;

public class WebViewLinkClickListener implements View.OnClickListener {

    private final Activity activity;

    private final AnalyticsHelper tracker;

    private final String trackingName;

    private final String url;

    private final TrackingEvent event;

    public WebViewLinkClickListener(Activity activity, AnalyticsHelper tracker, String trackingName, TrackingEvent event, String url) {
        this.trackingName = trackingName;
        this.activity = activity;
        this.tracker = tracker;
        this.event = event;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // fire tracking event
        HashMap<String, Object> eventObj = new HashMap<>();
        // The tracking name is sent under the property key s.prop5 with the event given to the
        // constructor.
        eventObj.put("s.prop5", trackingName);
        tracker.trackWithProperties(event, eventObj);

        // The event is recorded first, so a failure to start the screen does not skip it.
        activity.startActivity(WebViewActivity.createIntentWithScreen(activity, trackingName, false, null, url, false));
    }
}
