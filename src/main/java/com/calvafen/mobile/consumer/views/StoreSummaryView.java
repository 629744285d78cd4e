/*
 * Shows one store as a card with its name, distance, street lines, city/state/postal line, today's
 * hours and an optional stock line. bindStore fills each of these fields from a StoreModel in one
 * pass and wires the optional tap handlers. It uses formatDistance and formatHours for the two
 * derived strings. setStockStatus and showStoreSelectLabel are separate calls that reveal lines
 * bindStore leaves untouched.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreHoursModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreStockType;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class StoreSummaryView extends FrameLayout {
    private static final CalvaFenLogger logger = new CalvaFenLogger(StoreSummaryView.class);

    private TextView nameView;
    private TextView distanceView;
    private TextView addressView;
    private TextView aptOrSuiteView;
    private TextView cityStateZipView;
    private TextView hoursView;
    private TextView storeStockView;
    private View callButton;
    private View directionsButton;
    private View contentView;

    public StoreSummaryView(Context context) {
        super(context);
        initViews();
    }

    public StoreSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout into this FrameLayout itself and caches the children. Both constructors
     * call it, so the fields are set before any bind call, and the layout needs each id looked up
     * here.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_store_summary, this);

        nameView = (TextView) findViewById(R.id.name);
        distanceView = (TextView) findViewById(R.id.distance);
        addressView = (TextView) findViewById(R.id.address);
        aptOrSuiteView = (TextView) findViewById(R.id.apt_or_suite);
        cityStateZipView = (TextView) findViewById(R.id.city_state_zip);
        hoursView = (TextView) findViewById(R.id.hours);
        storeStockView = (TextView) findViewById(R.id.store_stock);
        callButton = findViewById(R.id.call);
        directionsButton = findViewById(R.id.directions);
        contentView = findViewById(R.id.content_view);
    }

    public void bindStore(StoreModel store,
                          OnClickListener selectOnClickListener,
                          OnClickListener callOnClickListener,
                          OnClickListener directionsOnClickListener) {
        nameView.setText(store.getName());

        distanceView.setText(formatDistance(store));

        addressView.setText(store.getAddressLine1());
        aptOrSuiteView.setText(store.getAddressLine2().or(""));

        // Joined with fixed punctuation, e.g. city "A", state "B" and postal code "123" give "A, B
        // 123".
        cityStateZipView.setText(
                store.getCity() + ", " + store.getState() + " " + store.getPostalCode());

        hoursView.setText(formatHours(store));

        // Hides the apt/suite line when there is no second address line, and shows it otherwise.
        if (!store.getAddressLine2().isPresent()) {
            aptOrSuiteView.setVisibility(GONE);
        } else {
            aptOrSuiteView.setVisibility(VISIBLE);
        }

        // A null listener skips the call, so a listener attached by an earlier bindStore on this
        // same view stays in place.
        if (selectOnClickListener != null) {
            contentView.setOnClickListener(selectOnClickListener);
        }

        if (callOnClickListener != null) {
            callButton.setOnClickListener(callOnClickListener);
        }

        if (directionsOnClickListener != null) {
            directionsButton.setOnClickListener(directionsOnClickListener);
        }
    }

    /**
     * Makes the stock line visible, colors it by type and sets the given text. A type with no case
     * below keeps the view's previous text color, and a null type makes the switch throw
     * NullPointerException.
     */
    public void setStockStatus(StoreStockType type, String stockStatus) {
        storeStockView.setVisibility(VISIBLE);
        switch (type) {
            case IN_STOCK:
                // Fixed color string, parsed on each call.
                storeStockView.setTextColor(Color.parseColor("#ff00cc00"));
                break;
            case LIMITED_STOCK:
                storeStockView.setTextColor(
                        getContext().getResources().getColor(android.R.color.holo_orange_light));
                break;
            case OUT_OF_STOCK:
                storeStockView.setTextColor(
                        getContext().getResources().getColor(android.R.color.holo_red_light));
                break;
        }
        storeStockView.setText(stockStatus);
    }

    /**
     * Looked up on every call rather than cached in initViews, and shown with a fixed string
     * resource.
     */
    public void showStoreSelectLabel() {
        TextView storeSelectView = (TextView) findViewById(R.id.store_select);
        storeSelectView.setVisibility(VISIBLE);
        storeSelectView.setText(R.string.ui_checkout_ship_to_store_select_label);
    }

    /**
     * Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so this yields 0 for Sunday through 6
     * for Saturday.
     */
    private static int getHoursIndexForCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Treats the stored distance as kilometers, e.g. 8.0467 km divided by 1.60934 gives 5.0 miles.
     */
    private static double kmToMiles(double distance) {
        return distance / 1.60934;
    }

    /**
     * Formats with at most one fraction digit, using the default locale's separators. A locale
     * with no country, or with the US or UK country, gets miles; any other country gets the stored
     * value under the kilometer label. Example: US and 16.0934 gives "10" with the miles label,
     * while DE and 2.0 gives "2" with the kilometer label.
     */
    private String formatDistance(StoreModel store) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);

        String localeCountry = Locale.getDefault().getCountry();
        if (!localeCountry.isEmpty() && !localeCountry.equals(Locale.US.getCountry()) &&
            !localeCountry.equals(Locale.UK.getCountry())) {
            return getContext().getString(
                    R.string.view_store_open_distance_km_label,
                    format.format(store.getDistance()));
        } else {
            return getContext().getString(
                    R.string.view_store_open_distance_miles_label,
                    format.format(kmToMiles(store.getDistance())));
        }
    }

    /**
     * Returns today's open/close text, from the first entry whose day is today's ordinal based on
     * Calendar#DAY_OF_WEEK, as the store hours view matches them. It returns "" when hours are
     * null or no entry is for today.
     */
    private String formatHours(StoreModel store) {
        // Stays empty unless an entry for today is found.
        String localizedHours = "";

        try {
            if (store.getHours() != null) {
                if(store.getHours() != null) {
                    for (StoreHoursModel todaysHours : store.getHours()) {
                        // Entry days are compared as the strings "1" to "7". The index is 0 for
                        // Sunday, so adding 1 restores the Calendar value, e.g. Tuesday is 3 and
                        // matches an entry whose day is "3".
                        if (String.valueOf(getHoursIndexForCurrentDay() + 1).equals(todaysHours.getDay())) {
                            localizedHours = getContext().getResources().getString(
                                    R.string.view_store_open_hours_label,
                                    todaysHours.getOpen(),
                                    todaysHours.getClose());
                            // Stops at the first match, so a later entry for the same day is never
                            // used.
                            break;
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Logs the store id with the exception and falls through to return the text as it
            // stands.
            logger.warn("Store had invalid number of days: " + store.getId(), e);
        }

        return localizedHours;
    }
}
