/*
 * Store-search deep link built from a URI. The constructor rejects any URI whose resource type
 * isn't "storesearch" and keeps the optional location, lat and long parameters. buildPath and
 * createIntent then apply the same precedence to these values. buildPath also sends an analytics
 * event for the search kind it picks, so every call tracks again.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;

import java.util.Locale;

/**
 * Different patterns:
 * <ul>
 *     <li>Location query (value: 'location' with string)</li>
 *     <li>Single lat/long point (values: 'lat' and 'long', both doubles)</li>
 * </ul>
 *
 * Business logic for App Link definition:
 * <ol>
 *     <li>If location query is available, use that</li>
 *     <li>Otherwise, if lat/long point is available, use that</li>
 *     <li>Otherwise, just search near them.</li>
 * </ol>
 */
public class StoreSearchDrawerItem extends DeepLink {

    private final Optional<String> locationQuery;
    private final Optional<Double> latitude;
    private final Optional<Double> longitude;

    public StoreSearchDrawerItem(Uri uri) {
        // getResourceType is inherited from DeepLink. The comparison ignores case, so
        // "StoreSearch" is accepted too.
        if (!getResourceType(uri).equalsIgnoreCase("storesearch")) {
            throw new IllegalArgumentException("Resource type isn't storesearch");
        }

        // Absent when the parameter is missing. A "location=" with no value stays present as an
        // empty string and still takes precedence.
        locationQuery = Optional.fromNullable(uri.getQueryParameter("location"));
        latitude = parseCoordinate(uri.getQueryParameter("lat"));
        longitude = parseCoordinate(uri.getQueryParameter("long"));
    }

    /**
     * Returns absent for a missing or unparseable value. For example, "12.5" gives 12.5 and "abc"
     * gives absent, so a bad coordinate quietly falls back to the next search kind.
     */
    private static Optional<Double> parseCoordinate(String rawCoordinate) {
        Optional<Double> coordinate;
        if (rawCoordinate == null) {
            coordinate = Optional.absent();
        } else {
            try {
                final Double parsed = Double.parseDouble(rawCoordinate);
                coordinate = Optional.of(parsed);
            } catch (NumberFormatException e) {
                coordinate = Optional.absent();
            }
        }

        return coordinate;
    }

    @Override
    protected String buildPath() {
        final String path;
        if (locationQuery.isPresent()) {
            CalvaFenApplication.getInstance().getAdobeTracker().track(new TrackingEvent(EventType.STORE,
                    AnalyticsEvent.ZIPCODE_LOOKUP));
            // The query is percent-encoded, so "San Jose" becomes
            // "storesearch?location=San%20Jose".
            path = String.format(Locale.US, "storesearch?location=%s",
                    Uri.encode(locationQuery.get()));
        } else if (latitude.isPresent() && longitude.isPresent()) {
            CalvaFenApplication.getInstance().getAdobeTracker().track(new TrackingEvent(EventType.STORE,
                    AnalyticsEvent.CURRENT_LOCATION));
            // Only reached when both coordinates parsed; a single one falls through to the bare
            // path. %f prints six decimals in US format, so 37.5 becomes "37.500000".
            path = String.format(Locale.US, "storesearch?lat=%f&long=%f",
                    latitude.get(), longitude.get());
        } else {
            path = "storesearch";
        }

        return path;
    }

    @Override
    public Intent createIntent(Context context) {
        final Intent intent;
        // Same precedence as buildPath, so the path and the launched StoresActivity intent always
        // describe the same search.
        if (locationQuery.isPresent()) {
            intent = StoresActivity.createQueryIntent(context, locationQuery.get());
        } else if (latitude.isPresent() && longitude.isPresent()) {
            intent = StoresActivity.createLatLongIntent(context, latitude.get(), longitude.get());
        } else {
            intent = StoresActivity.createNearMeIntent(context);
        }

        return intent;
    }

}
