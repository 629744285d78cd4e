/*
 * Wraps one event's JSONObject and reads each field on demand; a missing string field defaults to
 * empty. getView builds or reuses a list row in plain or hero layout, keeping an EventViewHolder
 * as a view tag. It also wires an overflow popup that toggles the event in EventsManager or opens
 * EventDetailActivity. The JSON is what travels between screens: openDetails and
 * EventDetailFragment pass it as text, and parse rebuilds the item.
 */
package com.calvafen.mobile.consumer.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.login.LoginChecker;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;
import com.calvafen.mobile.consumer.util.IconResolver;
import com.woodcraft.android.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View and behavior for a single item for an event. Can be updated by subclasses if necessary
 */
public class EventItem {

    /**
     * The only state. Every getter reads from it, and getJson hands out this same object.
     */
    private final JSONObject json;

    public EventItem(JSONObject item) {
        this.json = item;
    }

    /**
     * Throws JSONException for text that isn't a JSON object.
     */
    public static EventItem parse(String json) throws JSONException {
        return new EventItem(new JSONObject(json));
    }

    public JSONObject getJson() {
        return json;
    }

    public String getName() {
        return json.optString("EventName", "");
    }

    public String getDescription() {
        return json.optString("EventDescription", "");
    }

    public String getStartTime() {
        return json.optString("EventStartTime", "");
    }

    public String formatDateRange(Context context) {
        // Requires EventStartTime to be base-10 epoch milliseconds; for example, "1000" is one
        // second after the epoch. An empty or non-numeric value throws NumberFormatException.
        Date date = new Date(Long.valueOf(getStartTime(), 10));
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(
                context);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        // Only the start instant is formatted. Its date and time, in the device's formats, plus
        // the raw TimeZone string, are the format arguments of view_event_date_range_label.
        return context.getString(R.string.view_event_date_range_label,
                dateFormat.format(date),
                timeFormat.format(date), getTimeZone());
    }

    public String getImageUrl() {
        // A relative path is appended to the configured event image base, so "a.jpg" becomes base
        // + "a.jpg". An empty or missing path gives the placeholder URL instead.
        String relativeURL = json.optString("ImageURL", "");
        if (relativeURL.isEmpty()) {
            return AppConfig.getValue(AppConfig.ConfigKey.URL_PLACEHOLDER_IMAGE);
        } else {
            return AppConfig.getValue(AppConfig.ConfigKey.URL_EVENT_IMAGE_BASE) + relativeURL;
        }
    }

    public String getId() {
        return json.optString("EventID", "");
    }

    public String getTimeZone() {
        return json.optString("TimeZone", "");
    }

    public String getAddress() {
        return json.optString("StreetAddress", "") + json.optString("City", "");
    }

    /**
     * Row binding for a list adapter. A null view is inflated from the hero or plain layout and
     * given a holder. A passed-in view must be one built here, because its holder is read back
     * from the tag. showSaved decides whether the saved marker may appear.
     */
    public View getView(final Activity activity, boolean hero, View view, boolean showSaved) {
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (!hero) {
                view = inflater.inflate(R.layout.list_item_event, null);
            } else {
                view = inflater.inflate(R.layout.list_item_event_hero, null);
            }

            // Get the view holder and store the reference
            EventViewHolder eventViewHolder = new EventViewHolder();
            eventViewHolder.titleText = (TextView) view.findViewById(R.id.eventLargeText);
            eventViewHolder.subtitleText = (TextView) view.findViewById(R.id.eventSmallText);
            eventViewHolder.locationText = (TextView) view.findViewById(R.id.eventLocation);
            eventViewHolder.overflowButton = (ImageView) view.findViewById(R.id.overflow);
            eventViewHolder.savedIcon = view.findViewById(R.id.saved);
            eventViewHolder.imageView = (NetworkImageView) view.findViewById(R.id.eventImage);

            // Stored under R.id.view_holder_tag_id so that reused rows skip the findViewById
            // calls.
            view.setTag(R.id.view_holder_tag_id, eventViewHolder);
        }

        EventViewHolder holder = (EventViewHolder) view.getTag(R.id.view_holder_tag_id);

        // Set the values in the view from the event
        holder.titleText.setText(getName());
        holder.subtitleText.setText(formatDateRange(activity));
        holder.locationText.setText(getAddress());
        // Looks the overflow button up again on every bind and replaces the holder's reference.
        holder.overflowButton = (ImageView) view.findViewById(R.id.overflow);
        holder.imageView.setImageUrl(getImageUrl(), ApiClient.getImageLoader());

        IconResolver.setIconTint(holder.overflowButton,
                                 MobileConfigManager.getInstance().getConfig().getIosTintColor());
        holder.overflowButton.setClickable(true);
        // A new listener is set on every bind, so a reused row acts on the event most recently
        // bound to it.
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Posting defers building the popup until after the current click has been
                // dispatched.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopupMenu(view);
                    }

                    private void showPopupMenu(final View view) {
                        PopupMenu popup = new PopupMenu(view.getContext(), view);
                        // The label reflects the saved state when the menu opens. Item id 1 is the
                        // save/remove toggle and id 2 opens details; the switch below depends on
                        // these ids.
                        if (EventsManager.getInstance().isSaved(getId())) {
                            popup.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.view_event_remove_button);
                        } else {
                            popup.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.view_event_save_button);
                        }
                        popup.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.view_event_view_button);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case 1:
                                        // When requireLogin returns true, the toggle is skipped
                                        // and the click is reported as unhandled.
                                        if (LoginChecker.requireLogin(activity)) {
                                            return false;
                                        }
                                        // Saved state is checked again at selection time, not
                                        // taken from the label chosen when the menu opened.
                                        if (EventsManager.getInstance().isSaved(getId())) {
                                            EventsManager.getInstance().removeEvent(getId());
                                        } else {
                                            // Saves this EventItem itself, so EventsManager holds
                                            // the same object this row is bound to.
                                            EventsManager.getInstance().saveEvent(EventItem.this);
                                        }
                                        return true;
                                    case 2:
                                        openDetails(view.getContext());
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });
                        popup.show();
                    }
                });
            }
        });

        // Show the saved marker only when requested and the event is saved
        if (showSaved && EventsManager.getInstance().isSaved(getId())) {
            holder.savedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.savedIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Protected so subclasses can change where details open. The event travels as JSON text under
     * EventDetailFragment's key.
     */
    protected void openDetails(Context context) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra(EventDetailFragment.ARGUMENT_EVENT_JSON, getJson().toString());
        context.startActivity(intent);
    }

    /**
     * Caches a row's child views after the first lookup. The fields are public so getView can set
     * them directly.
     */
    public static class EventViewHolder {

        public TextView titleText;
        public TextView subtitleText;
        public TextView locationText;
        public NetworkImageView imageView;
        public ImageView overflowButton;
        public View savedIcon;

    }

}
