package com.calvafen.mobile.consumer.util;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;

/**
 * Utility methods for styling the ActionBar.
 */
public class ActionBarStyler {

    /**
     * Styles the actionbar from one provided by appcompat.
     * @param activity The activity whose action bar we are styling.
     */
    public static void styleActionBar(final AppCompatActivity activity) {
        // Activities without an app-compat action bar get nothing styled, not even the title
        // color.
        android.support.v7.app.ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            // Colors
            int textColor = MobileConfigManager.getInstance().getActionBarColor();
            // The background takes the action bar color, and the title color comes separately
            // from the action bar text color.
            int backColor = textColor;
            ColorDrawable bg = new ColorDrawable(backColor);
            ab.setBackgroundDrawable(bg);

            // Change color of the title.
            int headerColor = MobileConfigManager.getInstance().getActionBarTextColor();
            activity.setTitleColor(headerColor);
            // The id lookup may find nothing and the view may be absent, hence the null check.
            // setTitleColor above applies either way.
            TextView actionBarTitle = (TextView) activity.findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
            if (actionBarTitle != null) {
                actionBarTitle.setTextColor(headerColor);

            }

        }
    }
}
