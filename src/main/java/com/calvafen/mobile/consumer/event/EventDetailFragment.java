/*
 * Fragment that shows one event from its JSON. onCreate parses that JSON into eventItem;
 * onCreateView fills the title, description, dates and image from it; and onSaveInstanceState
 * writes the JSON back, so a recreated fragment parses the same event. A bookmark button toggles
 * the event in the shared EventsManager by swapping between add and remove listeners. A second
 * button opens ViewCodeActivity with the same JSON. An "Autosave" argument makes the view save the
 * event on creation if it isn't saved yet.
 */
package com.calvafen.mobile.consumer.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.event.ViewCodeActivity;
import com.calvafen.mobile.consumer.ui.misc.ImageViewActivity;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import org.json.JSONException;

/**
 * Event Details Fragment
 */
public class EventDetailFragment extends Fragment {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(
            EventDetailFragment.class);

    /**
     * The same key serves this fragment's arguments, its saved state, and the intent extra read by
     * ViewCodeActivity and EventDetailActivity (see EventItem.openDetails).
     */
    protected static final String ARGUMENT_EVENT_JSON = "event_json";

    /**
     * Assigned only when parsing succeeds; stays null when onCreate finishes the activity early.
     */
    private EventItem eventItem;

    /**
     * Captured in onCreate so the click listeners can start activities and reach the Application.
     */
    private Activity activity;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // Prefer the saved state, fall back to the fragment arguments
        String json = null;
        if (savedInstanceState != null) {
            json = savedInstanceState.getString(ARGUMENT_EVENT_JSON);
        }
        // Requires the fragment to have arguments, because getArguments() is dereferenced without
        // a check.
        if (json == null) {
            json = getArguments().getString(ARGUMENT_EVENT_JSON);
            if (json == null) {
                LOG.error("No event json to render");
                // Without JSON there is nothing to render, so the host activity is finished and
                // eventItem stays unset.
                activity.finish();
                return;
            }
        }

        try {
            // parse wraps the text in a JSONObject; text that isn't a JSON object throws and the
            // host is finished.
            eventItem = EventItem.parse(json);
        } catch (JSONException e) {
            LOG.fatal("JSON invalid", e);
            activity.finish();
            return;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saved under the key onCreate reads first, so the event survives recreation without being
        // passed in again.
        outState.putString(ARGUMENT_EVENT_JSON, eventItem.getJson().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_event_detail, container, false);

        // Show the event content
        TextView titleText = (TextView) rootView.findViewById(R.id.event_detail_title);
        titleText.setText(eventItem.getName());
        TextView descriptionText = (TextView) rootView.findViewById(R.id.description);
        descriptionText.setText(eventItem.getDescription());
        TextView datesText = (TextView) rootView.findViewById(R.id.event_detail_dates);
        // formatDateRange reads EventStartTime as epoch milliseconds; see EventItem.
        datesText.setText(eventItem.formatDateRange(getActivity()));
        NetworkImageView imageView = (NetworkImageView) rootView.findViewById(
                R.id.event_detail_image);
        // Opens the same URL shown here, which is the configured placeholder when the event has no
        // image.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show image full-screen
                Intent intent = ImageViewActivity.createIntent(activity, eventItem.getImageUrl());
                activity.startActivity(intent);
            }
        });
        imageView.setImageUrl(eventItem.getImageUrl(), ApiClient.getImageLoader());

        // Button for saving and viewing
        rootView.findViewById(R.id.view_code).setOnClickListener(new ViewCodeListener());
        // Requires the app's Application object to be a CalvaFenApplication, or the cast
        // throws.
        final CalvaFenApplication application = (CalvaFenApplication) activity.getApplication();
        // The background and listener are always changed together: the active icon goes with a
        // remove listener, and the inactive icon goes with an add listener.
        final Button addToWishlistButton = (Button) rootView.findViewById(R.id.use_later);

        // Show the button as a toggle icon, depending on whether this event has been saved
        if (EventsManager.getInstance().isSaved(eventItem.getId())) {
            addToWishlistButton.setBackgroundResource(R.drawable.ic_bookmark_active);
            addToWishlistButton.setOnClickListener(new RemoveFromWishlistListener(
                    addToWishlistButton, application));
        } else {
            addToWishlistButton.setBackgroundResource(R.drawable.ic_bookmark_inactive);
            addToWishlistButton.setOnClickListener(new AddToWishlistListener(addToWishlistButton,
                                                                             application));
        }

        // A missing "Autosave" argument reads as false, so nothing is saved automatically.
        if (getArguments().getBoolean("Autosave")) {
            // Save automatically when requested and not saved yet
            if (!EventsManager.getInstance().isSaved(eventItem.getId())) {
                // performClick runs AddToWishlistListener, so an autosave also shows the toast,
                // tracks the event and flips the button to its remove state.
                addToWishlistButton.performClick();
            }
        }
        return rootView;
    }

    /**
     * Saves the event, then replaces itself on the same button with a RemoveFromWishlistListener
     * so the next tap undoes the save.
     */
    private class AddToWishlistListener implements View.OnClickListener {

        private Button mAddToWishlistButton;

        private CalvaFenApplication mApplication;

        public AddToWishlistListener(Button mAdd_to_wishlistButton,
                                     CalvaFenApplication application) {
            mAddToWishlistButton = mAdd_to_wishlistButton;
            mApplication = application;
        }

        @Override
        public void onClick(View v) {
            LOG.info("Event " + eventItem.getId() + " is saved to wishlist ");
            ToastUtils.showMessage(
                    getResources().getString(R.string.ui_wishlist_added_to_wishlist_msg,
                                             eventItem.getName()));
            mApplication.getAdobeTracker()
                    .track(new TrackingEvent(EventType.EVENT,
                                            AnalyticsEvent.ADD_TO_WISHLIST, eventItem.getId()));

            // EventsManager.saveEvent appends without a duplicate check, so this listener depends
            // on being attached only while the event is unsaved.
            EventsManager.getInstance().saveEvent(eventItem);
            mAddToWishlistButton.setBackgroundResource(R.drawable.ic_bookmark_active);
            mAddToWishlistButton.setOnClickListener(
                    new RemoveFromWishlistListener(mAddToWishlistButton, mApplication));
        }
    }

    /**
     * Mirror of AddToWishlistListener: removes the event by id and swaps back to an add listener.
     */
    private class RemoveFromWishlistListener implements View.OnClickListener {

        private Button mAddToWishlistButton;

        private CalvaFenApplication mApplication;

        public RemoveFromWishlistListener(Button mRemove_from_wishlistButton,
                                          CalvaFenApplication application) {
            mAddToWishlistButton = mRemove_from_wishlistButton;
            mApplication = application;
        }

        @Override
        public void onClick(View v) {
            LOG.info("Event " + eventItem.getId() + " is removed from wishlist ");
            ToastUtils.showMessage(getResources().getString(R.string.ui_wishlist_removed_from_wishlist_msg,
                                                            eventItem.getName()));
            mApplication.getAdobeTracker()
                    .track(new TrackingEvent(EventType.EVENT,
                                            AnalyticsEvent.ADD_TO_WISHLIST, eventItem.getId()));

            // Removes only the first saved entry with this id, then notifies listeners and the
            // wishlist.
            EventsManager.getInstance().removeEvent(eventItem.getId());
            mAddToWishlistButton.setBackgroundResource(R.drawable.ic_bookmark_inactive);
            mAddToWishlistButton.setOnClickListener(
                    new AddToWishlistListener(mAddToWishlistButton, mApplication));
        }
    }

    /**
     * Opens the code screen, passing the event as JSON text under ARGUMENT_EVENT_JSON so that
     * screen can rebuild it.
     */
    private class ViewCodeListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            LOG.debug("View code for " + eventItem.getId());
            // Uses the static application instance, while the wishlist listeners use the
            // Application captured in onCreateView.
            CalvaFenApplication.getInstance().getAdobeTracker().track(
                    new TrackingEvent(EventType.EVENT, AnalyticsEvent.VIEW_CODE,
                                         eventItem.getId()));

            Intent intent = new Intent(activity, ViewCodeActivity.class);
            intent.putExtra(EventDetailFragment.ARGUMENT_EVENT_JSON,
                            eventItem.getJson().toString());
            // Uses the fragment's own startActivity, whereas the image click goes through the
            // activity.
            startActivity(intent);
        }
    }

}
