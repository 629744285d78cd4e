/*
 * Process-wide singleton that holds the saved-events list, a keyed set of change listeners and a
 * 20-entry cache of fetched events. saveEvent and removeEvent update the list, notify every
 * listener, then mirror the change into WishlistManager. fetchEvent answers synchronously from the
 * cache, or requests the "event" endpoint and caches the reply. It returns a tag that
 * cancelRequests uses to cancel that request.
 */
package com.calvafen.mobile.consumer.event;

import android.util.LruCache;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.wishlist.WishlistItemType;
import com.calvafen.mobile.consumer.wishlist.WishlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Maintain the current list of events for this application.
 */
public class EventsManager {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(
            EventsManager.class);

    private static EventsManager instance;
    // Current saved events
    private List<EventItem> events;
    // Listeners to notify when changes happen
    private Map<String, EventsListener> listeners;

    /**
     * Holds up to 20 events by id and evicts the least recently used. It is separate from the
     * saved list.
     */
    private LruCache<String, EventItem> cache = new LruCache<String, EventItem>(20);

    private EventsManager() {
        events = new ArrayList<EventItem>();
        listeners = new HashMap<String, EventsListener>();
    }

    public static synchronized EventsManager getInstance() {
        if (instance == null) {
            instance = new EventsManager();
        }

        return instance;
    }

    /**
     * Keyed by a string, so adding under an existing key replaces that listener.
     */
    public void addListener(String key, EventsListener listener) {
        listeners.put(key, listener);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    /**
     * Each listener receives the live list that getEvents returns, not a copy.
     */
    private void notifyListeners() {
        LOG.info("Calling saved events change listeners");
        for (String key : listeners.keySet()) {
            LOG.debug(key);
        }
        for (EventsListener listener : listeners.values()) {
            listener.onEventsChanged(getEvents());
        }
    }

    /**
     * Get all of the current saved events.
     */
    public List<EventItem> getEvents() {
        // Returns the manager's own list, so changes made through it bypass the listener and
        // wishlist updates.
        return events;
    }

    /**
     * Linear scan comparing ids with equals; the event counts as saved if any entry matches.
     */
    public boolean isSaved(String id) {
        boolean isSaved = false;
        for (int index = 0; index < events.size(); index++) {
            if (events.get(index).getId().equals(id)) {
                isSaved = true;
                break;
            }
        }
        return isSaved;
    }

    public void saveEvent(EventItem eventItem) {
        // Appends without a duplicate check, which is why the callers shown here check isSaved
        // first. Listeners run before WishlistManager is told.
        events.add(eventItem);
        notifyListeners();
        WishlistManager.getInstance().addItem(WishlistItemType.EVENT, eventItem.getId());
    }

    public void removeEvent(String id) {
        // Removes only the first match and stops. An unknown id changes nothing and notifies no
        // one.
        for (int index = 0; index < events.size(); index++) {
            if (events.get(index).getId().equals(id)) {
                events.remove(index);
                notifyListeners();
                WishlistManager.getInstance().removeItem(WishlistItemType.EVENT, id);
                break;
            }
        }
    }


    /**
     * Implemented by components interested in changes on events.
     */
    public static interface EventsListener {

        public void onEventsChanged(List<EventItem> events);

    }

    /**
     * On a cache hit, the listener runs before this returns and the result is null. Otherwise the
     * result is the request tag, such as "EventsManager_42" for id "42", and the listener runs
     * later.
     */
    public String fetchEvent(final String id, final Response.Listener<EventItem> listener) {
        LOG.debug("Getting event: " + id);
        final EventItem item = cache.get(id);
        String tag = null;
        if (item != null) {
            LOG.debug("Found in cache: " + id);
            listener.onResponse(item);
        } else {
            LOG.debug("Going to network: " + id);
            Map<String, String> params = new HashMap<String, String>();
            params.put("merchantID", AppConfig.getMerchantId());
            params.put("eventID", id);
            tag = "EventsManager_" + id;
            // Failures go to a fresh ApiErrorListener2, so the caller's listener is called only on
            // success.
            ApiClient.getJson(tag,
                    false,
                    params,
                    "event",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            EventItem item = new EventItem(response);
                            // Cached under the requested id, not under the id inside the response.
                            cache.put(id, item);

                            listener.onResponse(item);
                        }
                    }, new ApiErrorListener2());
        }

        return tag;
    }

    public void cancelRequests(String tag) {
        // A null tag, as returned for a cache hit, is ignored.
        if (tag != null) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
    }

}
