package com.calvafen.mobile.consumer.ui.event;

import android.os.Bundle;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.event.EventDetailFragment;
import com.calvafen.mobile.consumer.event.EventItem;
import com.calvafen.mobile.consumer.event.EventsManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

import org.json.JSONObject;

/** Displays an event from event JSON or an event ID passed in the extras. */
public class EventDetailActivity extends AbstractStyledActivity implements Response.Listener<EventItem> {
    /**
     * Set once an event is shown, so a return to the foreground does not add a second detail
     * fragment.
     */
    private boolean eventLoaded = false;
    private String eventRequestId;

    @Override
    public void onResponse(EventItem event) {
        showEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_detail);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!eventLoaded && getSupportFragmentManager().findFragmentById(R.id.event_detail_container) == null) {
            loadEventFromExtras();
        }
    }

    /**
     * "event_json" wins when both extras are present. It is shown at once, while "EventID" is
     * fetched with this activity as listener.
     */
    private void loadEventFromExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras.containsKey("event_json")) {
            JSONObject eventJson = getIntentJsonObject("event_json");
            if (eventJson != null) {
                showEvent(new EventItem(eventJson));
            }
        } else if (extras.containsKey("EventID")) {
            eventRequestId = EventsManager.getInstance().fetchEvent(extras.getString("EventID"), this);
        }
    }

    public void showEvent(EventItem event) {
        eventLoaded = true;
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putString("event_json", event.getJson().toString());
        // An absent "Autosave" extra reads as false.
        args.putBoolean("Autosave", getIntent().getBooleanExtra("Autosave", false));
        fragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.event_detail_container, fragment)
                .commit();
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventsManager.getInstance().cancelRequests(eventRequestId);
    }

    @Override
    protected String getScreenName() {
        return "EVENT_DETAIL";
    }
}
