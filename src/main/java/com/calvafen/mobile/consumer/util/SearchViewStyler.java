/*
 * Places a custom layout in the activity's support action bar and styles the SearchView found
 * inside it. The view is shown expanded and takes focus only when expandByDefault is true. Its
 * magnifier gets a white icon tinted from the mobile config, and its query text takes the action
 * bar text color. The framework's own search icon and text IDs are looked up by name at run time.
 */
package com.calvafen.mobile.consumer.util;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.woodcraft.android.R;

import java.lang.reflect.Field;

public class SearchViewStyler {
    private static final CalvaFenLogger log = new CalvaFenLogger(SearchViewStyler.class);

    public static SearchView styleSearchView(final AppCompatActivity activity, int customActionBarResId, int searchViewActionId, boolean expandByDefault, boolean submission) {
        final ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(customActionBarResId);
        actionBar.setDisplayOptions(18);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The cast assumes searchViewActionId names a SearchView within the custom layout just
        // set.
        SearchView searchView = (SearchView) actionBar.getCustomView().findViewById(searchViewActionId);
        // show SearchView EditText when it's opened
        searchView.setIconifiedByDefault(false);
        // open SearchView when activity's loaded
        searchView.setIconified(false);
        // Only take focus when expanding by default
        searchView.setFocusable(expandByDefault);
        searchView.setFocusableInTouchMode(expandByDefault);
        if (expandByDefault) {
            searchView.requestFocus();
        }
        MobileConfigManager.getInstance().getConfig();
        // Relies on the platform SearchView holding a view with this framework ID; an unknown name
        // resolves to 0 and findViewById then gives null.
        ImageView searchViewIcon = (ImageView) searchView.findViewById(activity.getResources().getIdentifier("android:id/search_mag_icon", null, null));
        searchViewIcon.setImageResource(R.drawable.ic_search_white);
        IconResolver.setIconTint(searchViewIcon, MobileConfigManager.getInstance().getConfig().getIosTintColor());
        int textColor = MobileConfigManager.getInstance().getActionBarTextColor();
        EditText editText = (EditText) searchView.findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null, null));
        editText.setTextColor(textColor);
        try {
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null, null));
            // Reaches a private TextView field through reflection. Any failure, such as the field
            // being absent, is caught and only logged as a warning, so styling goes on.
            Field cursorId = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorId.setAccessible(true);
            cursorId.set(searchTextView, 0);
        } catch (Exception e) {
            log.warn("Unable to set search view cursor color", e);
        }
        // Runs after all styling, so a view that should not expand by default ends without focus
        // whatever the earlier calls did.
        if (!expandByDefault) {
            //End of focus
            searchView.clearFocus();
        }
        return searchView;
    }
}
