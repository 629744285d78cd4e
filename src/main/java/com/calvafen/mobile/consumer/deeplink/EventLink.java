/*
 * Deep link for the event host. The path carries the event ID, and the fragment decides whether
 * the detail screen opens with Autosave set.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;

public class EventLink extends DeepLink {
    private final String fragment;
    private final String eventId;

    public EventLink(Uri uri) {
        if (!getResourceType(uri).equalsIgnoreCase("event")) throw new IllegalArgumentException("Resource type isn't event");
        fragment = getFragment(uri);
        eventId = getPathValue(uri);
        // Only a null path is rejected; an empty string or "/" is kept as the ID.
        if (eventId == null) throw new IllegalArgumentException("No event ID");
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("EventID", eventId);
        // Autosave is true only for the fragment "save", in any letter case. The default fragment
        // "view" gives false.
        intent.putExtra("Autosave", fragment.equalsIgnoreCase("save"));
        return intent;
    }

    @Override
    protected String buildPath() {
        return "event/" + eventId + "#" + fragment;
    }
}
