/*
 * Lists up to three events from EventsManager as tappable rows in the layout's list container. A
 * tap records an event-detail tracking event that carries the event id. It then opens
 * EventDetailActivity with the event serialized as JSON under the extra "event_json".
 */
package com.calvafen.mobile.consumer.ui.wishlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.event.EventItem;
import com.calvafen.mobile.consumer.event.EventsManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;
import com.woodcraft.android.R;

import java.util.List;

public class EventWishlistActivity extends AbstractStyledActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wishlist);

        LinearLayout list = (LinearLayout) findViewById(R.id.list);
        // Empties the container first so only the rows added below appear.
        list.removeAllViews();
        List<EventItem> items = EventsManager.getInstance().getEvents();
        // The list is capped at three rows: with five events only indices 0 to 2 are shown, and
        // with two events both are.
        for (int i = 0; i < items.size() && i < 3; i++) {
            final EventItem item = items.get(i);
            View view = item.getView(this, false, null, false);
            view.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View view) {
                    // The tracking event is sent on every tap, before the detail screen starts.
                    getActivityTracker().track(new TrackingEvent(EventType.EVENT, AnalyticsEvent.DETAIL, item.getId()));
                    Intent i = new Intent(EventWishlistActivity.this, EventDetailActivity.class);
                    i.putExtra("event_json", item.getJson().toString());
                    startActivity(i);
                }
            });

            list.addView(view);
        }
    }

    @Override
    protected String getScreenName() {
        return "WISHLIST";
    }
}
