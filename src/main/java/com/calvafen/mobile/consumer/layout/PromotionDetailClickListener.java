/*
 * Opens the promotion detail screen when a promotion view is tapped. It records a detail-view
 * analytics event under the promotion id, then starts the detail activity with the promotion's
 * JSON serialized into a string extra.
 */
package com.calvafen.mobile.consumer.layout;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvafen.mobile.consumer.promotion.PromotionItem;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;

class PromotionDetailClickListener implements View.OnClickListener {
    private final Activity activity;
    private final PromotionItem promotion;
    private final AnalyticsHelper tracker;

    public PromotionDetailClickListener(Activity activity, AnalyticsHelper tracker, PromotionItem promotion) {
        this.promotion = promotion;
        this.activity = activity;
        this.tracker = tracker;
    }

    @Override
    public void onClick(View v) {
        // The event is tagged with the promotion type and the promotion's id, so these taps are
        // reported apart from event taps that use the same detail action.
        tracker.track(new TrackingEvent(EventType.PROMOTION, AnalyticsEvent.DETAIL, promotion.getPromotionId()));
        Intent intent = new Intent(activity, PromotionDetailActivity.class);
        // The key differs from the one the event listener uses, so each detail activity must read
        // its own key when it parses the JSON back.
        intent.putExtra("promo_json", promotion.getJson().toString());
        activity.startActivity(intent);
    }
}
