/*
 * Shows a settings list built from navigation menu items that are passed as a Gson-serialized
 * array in the launching intent made by createIntent. onCreate decodes the items and builds the
 * layout only when they are present. Each onResume clears the list, works out the sign-in state
 * from the session token or session id, and adds the items whose visibility type fits that state.
 * When the system-menu extra is true, two fixed rows for notification preferences and licenses are
 * added at the end.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItem;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItemVisibilityType;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.views.NavigationMenuItemView;
import com.woodcraft.android.R;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends AbstractStyledActivity {

    private static final String EXTRA_NAV_MENU_ITEMS = qualify("navMenuItems");
    private static final String EXTRA_SYSTEM_MENU = qualify("isSystemMenu");

    /**
     * A fixed-size list backed by the decoded array.
     */
    private List<NavMenuItem> menuItems;
    private AnalyticsHelper analyticsHelper;
    private boolean systemMenu;

    /**
     * Recomputed on every resume, so items follow sign-ins or sign-outs made on other screens.
     */
    private boolean signedIn;
    private LinearLayout contentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, views and analytics helper are set up only when the menu items were decoded
        // from the intent.
        if (loadMenuItemsFromIntent()) {
            setContentView(R.layout.activity_misc_settings);
            bindViews();
            analyticsHelper = getActivityTracker();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps repeated resumes from adding the rows twice.
        contentList.removeAllViews();
        // Either a stored token or an account session id counts as signed in.
        signedIn = (SessionManager.getToken().isPresent() || AccountApi.getSessionId().isPresent());
        populateMenu();
        if(systemMenu){
            addNotificationAndLicenseItems();
        }
    }

    private void populateMenu() {

        // Each row is built and bound before the visibility test; a skipped row is just not added.
        // For example, a SIGNED_OUT item is left out while signedIn is true, and any other
        // visibility type is always shown.
        for (NavMenuItem item : menuItems) {
            NavigationMenuItemView listItem = new NavigationMenuItemView(this);
            listItem.bind(item, this, null);
            listItem.applyColors(false,
                    MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());

            listItem.setAnalyticsHelper(analyticsHelper);
            // Skip items that don't match the current sign-in state
            if ((item.getVisibilityType().equals(NavMenuItemVisibilityType.SIGNED_OUT) && signedIn) ||
                    (item.getVisibilityType().equals(NavMenuItemVisibilityType.SIGNED_IN) && !signedIn)) {
                continue;
            }
            contentList.addView(listItem);
        }
    }

    /*
     * The settings activity can also display notification and legal items
     * if the boolean extra is passed to the activity
     */
    private void addNotificationAndLicenseItems(){

        // Notification preferences view
        NavigationMenuItemView preferenceRow = new NavigationMenuItemView(this);
        preferenceRow.setIconDrawableResource(R.drawable.ic_gear_white);
        preferenceRow.setTextResource(R.string.ui_settings_notifications_button);
        preferenceRow.applyColors(false,
                MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
        preferenceRow.setAnalyticsHelper(analyticsHelper);
        preferenceRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the notification preference screen.
                Intent preferenceIntent = new Intent(SettingsActivity.this, NotificationPreferenceActivity.class);
                startActivity(preferenceIntent);
            }
        });
        contentList.addView(preferenceRow);

        // License view
        NavigationMenuItemView licensesLayout = new NavigationMenuItemView(this);
        licensesLayout.setIconDrawableResource(R.drawable.ic_gear_white);
        licensesLayout.setTextResource(R.string.ui_settings_licenses_button);
        licensesLayout.applyColors(false,
                MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
        licensesLayout.setAnalyticsHelper(analyticsHelper);
        licensesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the license screen.
                Intent licenseIntent = new Intent(SettingsActivity.this, LicenseActivity.class);
                startActivity(licenseIntent);
            }
        });
        contentList.addView(licensesLayout);
    }

    private void bindViews() {
        contentList = (LinearLayout) findViewById(R.id.content_list);
        findViewById(R.id.settings_layout).setBackgroundColor(
                MobileConfigManager.getInstance().getConfig().getIosMenuBackgroundColor());
    }

    private boolean loadMenuItemsFromIntent() {
        // A null result, such as when the extra is missing, makes onCreate skip building the
        // layout.
        NavMenuItem[] itemArray = getIntentExtraArray(EXTRA_NAV_MENU_ITEMS, NavMenuItem[].class);
        if (itemArray == null) {
            return false;
        }
        menuItems = Arrays.asList(itemArray);
        // When the flag is absent it is false, so only the passed items are shown.
        systemMenu = getIntent().getBooleanExtra(EXTRA_SYSTEM_MENU, false);
        return true;
    }

    public static Intent createIntent(Context context, List<NavMenuItem> menuItems, boolean isSystemMenu) {
        Intent intent = new Intent(context, SettingsActivity.class);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The list is serialized to a JSON array string, the same shape that
        // loadMenuItemsFromIntent reads back as NavMenuItem[].
        intent.putExtra(EXTRA_NAV_MENU_ITEMS, gson.toJson(menuItems.toArray()));
        intent.putExtra(EXTRA_SYSTEM_MENU, isSystemMenu);
        return intent;
    }


    @Override
    protected String getScreenName() {
        return "SETTINGS";
    }
}
