/*
 * Shows a store's opening hours for each weekday and marks today by coloring its text black.
 * setStoreHours hides the whole view on null or empty input. Otherwise it fills seven text views
 * by calling formatHours with day numbers 1 to 7, which match Calendar's SUNDAY to SATURDAY
 * values. formatHours collects every entry whose day string parses to that number, so a day can
 * show several ranges or the closed label.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreHoursModel;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Displays all the store hours for each day of the week.
 *
 */
public class StoreHoursView extends FrameLayout {
    /**
     * Logs day strings that do not parse as integers.
     */
    private final static CalvaFenLogger logger = new CalvaFenLogger(StoreHoursView.class);

    private TextView sundayHours;
    private TextView mondayHours;
    private TextView tuesdayHours;
    private TextView wednesdayHours;
    private TextView thursdayHours;
    private TextView fridayHours;
    private TextView saturdayHours;

    public StoreHoursView(Context context) {
        super(context);
        initViews();
    }

    public StoreHoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_store_hours, this);

        sundayHours = (TextView) findViewById(R.id.sunday_hours);
        mondayHours = (TextView) findViewById(R.id.monday_hours);
        tuesdayHours = (TextView) findViewById(R.id.tuesday_hours);
        wednesdayHours = (TextView) findViewById(R.id.wednesday_hours);
        thursdayHours = (TextView) findViewById(R.id.thursday_hours);
        fridayHours = (TextView) findViewById(R.id.friday_hours);
        saturdayHours = (TextView) findViewById(R.id.saturday_hours);
    }

    /**
     * Sets the store hours to be displayed.
     */
    public void setStoreHours(List<StoreHoursModel> storeHours) {
        // Hide the view if we don't have any store hours
        if (storeHours == null || storeHours.isEmpty()) {
            // GONE removes the view from the layout entirely; a later call with hours makes it
            // visible again.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // Display the store hours.
        sundayHours.setText(formatHours(1, storeHours));
        // Numbers follow Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday. formatHours
        // compares each one with a model's day string parsed as an integer.
        mondayHours.setText(formatHours(2, storeHours));
        tuesdayHours.setText(formatHours(3, storeHours));
        wednesdayHours.setText(formatHours(4, storeHours));
        thursdayHours.setText(formatHours(5, storeHours));
        fridayHours.setText(formatHours(6, storeHours));
        saturdayHours.setText(formatHours(7, storeHours));

        // highlight the current day
        Calendar cal = Calendar.getInstance();
        // Only today's view is recolored; the others keep the color from the layout or from an
        // earlier call.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                sundayHours.setTextColor(Color.BLACK);
                break;
            case Calendar.MONDAY:
                mondayHours.setTextColor(Color.BLACK);
                break;
            case Calendar.TUESDAY:
                tuesdayHours.setTextColor(Color.BLACK);
                break;
            case Calendar.WEDNESDAY:
                wednesdayHours.setTextColor(Color.BLACK);
                break;
            case Calendar.THURSDAY:
                thursdayHours.setTextColor(Color.BLACK);
                break;
            case Calendar.FRIDAY:
                fridayHours.setTextColor(Color.BLACK);
                break;
            case Calendar.SATURDAY:
                saturdayHours.setTextColor(Color.BLACK);
                break;
        }

    }

    /**
     * Formats the hours of a single day into a comma delimited string based on
     * the day of week.
     *
     * @param dayOfWeek The day ordinal based on {@link Calendar#DAY_OF_WEEK}.
     * @param storeHoursList The store hours.
     */
    private String formatHours(int dayOfWeek, List<StoreHoursModel> storeHoursList) {
        List<String> hours = new LinkedList<String>();
        for (StoreHoursModel model : storeHoursList) {
            try {
                // Day strings must parse as integers, so "2" matches Monday. A non-numeric string
                // is logged and skipped on each of the seven passes.
                if (Integer.parseInt(model.getDay()) != dayOfWeek) {
                    continue;
                }
            } catch (NumberFormatException exc) {
                logger.error("Day ordinal string is invalid: " + model.getDay());
                continue;
            }

            // This is a model for the proper day.
            String timeRange = getResources().getString(R.string.ui_store_details_hours_range_label, model.getOpen(), model.getClose());
            // Each matching entry adds one open-close range from the string resource, in list
            // order.
            hours.add(timeRange);
        }

        if (hours.isEmpty()) {
            // A day with no matching entries, including one whose entries all failed to parse,
            // shows the closed label.
            hours.add(getResources().getString(R.string.ui_store_details_hours_closed_label));
        }

        // Two entries for the same day give their two ranges joined by a comma and a space, while
        // a single entry gives its range alone.
        return Joiner.on(", ").join(hours);
    }
}
