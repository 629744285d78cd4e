/*
 * Lets the user pick a country and, when a country supports several languages, one of its
 * languages; both are saved to default preferences and the app is restarted. onCreate starts a
 * country-list request. Its response hides the progress view, fills the list, wires the Apply and
 * Cancel buttons, and tracks row taps in regionCode, localeCode and the selected row. onPause
 * cancels and clears the request, and onResume starts a new one only if no list has arrived and
 * none is pending. A failed request finishes the activity with a message.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CountryListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CountryModel;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseActivity;
import com.woodcraft.android.R;

import java.util.List;

public class RegionPickerActivity extends AbstractBaseActivity {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(RegionPickerActivity.class);

    /**
     * The row whose selection arrow is shown, so the arrow can be hidden when another row is
     * tapped.
     */
    private View selectedView;
    private List<CountryModel> countries;
    /**
     * Null until a row is tapped; applySelection treats null as a cancel.
     */
    private String regionCode;
    /**
     * Holds the only locale of a single-language country; it is "" while a multi-language country
     * waits for a choice in the dialog.
     */
    private String localeCode;
    /**
     * -1 means no row; after the list loads it starts at the row of the current region.
     */
    private int selectedIndex = -1;

    private ListView regionListView;
    private View progressView;
    /**
     * Handle of the pending country request, set back to null in onPause so that onResume can tell
     * whether it needs to fetch again.
     */
    private String countriesRequest;

    private CountryAdapter regionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.select_language));
        setContentView(R.layout.activity_region_picker);
        progressView = findViewById(R.id.progress);
        regionListView = (ListView) findViewById(R.id.regionView);
        LinearLayout menu = (LinearLayout) findViewById(R.id.apply_region_menu);
        MobileConfigManager.getInstance().getStyler().applyStyles(menu);
        ensureProgressLayout();
    }

    private void ensureProgressLayout() {

        // The handle is kept so that onPause can cancel the request if the activity leaves before
        // the list arrives.
        countriesRequest = ApiRequestFactory.getCountryList(new Response.Listener<CountryListResponse>() {
            @Override
            public void onResponse(CountryListResponse countryListResponse) {
                handleCountries(countryListResponse);
            }
            public void handleCountries(CountryListResponse countryListResponse) {

                // Hide progress layout
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }

                countries = countryListResponse.getCountries();
                // For example, if the current region matches the third country this gives 2; with
                // no match it gives -1.
                selectedIndex = findCurrentRegionIndex();
                regionAdapter = new CountryAdapter(getApplicationContext(), countries);
                regionListView.setAdapter(regionAdapter);

                final Button applyButton = (Button) findViewById(R.id.apply_button);
                applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applySelection();
                    }
                });

                final Button cancelButton = (Button) findViewById(R.id.cancel_button);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelSelection();
                    }
                });

                regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // A tap moves the arrow from the previous row to this one and records the
                        // country's region.
                        CountryModel country = countries.get(position);
                        if (selectedIndex != -1) {
                            regionAdapter.hideArrow(selectedView);
                        }

                        selectedIndex = position;
                        regionAdapter.showArrow(view);
                        selectedView = view;
                        regionCode = country.region;

                        // A country with two or more locales opens the language dialog and leaves
                        // localeCode "" until a choice is made; a country with one locale uses it
                        // at once.
                        if (country.localesSupported.size() > 1) {
                            localeCode = "";
                            showLocalePicker(getBaseContext(), view, position);
                        } else {
                            localeCode = country.localesSupported.get(0).locale;
                        }
                    }
                });
            }
        }, new ApiErrorListener2() {
            @Override
            protected void onApiError(ApiError error) {
                // API errors and transport failures both end in the same message and finish.
                onRequestFailed();
            }

            @Override
            protected void onRequestFailed() {
                finishWithMessage("Failed to get country list response");
            }
        });
    }

    /**
     *  Called when a country with more than one supported language is selected
     */
    public void showLocalePicker(final Context context, final View view, final int position) {

        // Get a list of all the strings of the supported languages for the selected country
        final CountryModel country = countries.get(position);
        // The display texts are built in the same order as localesSupported, so the index of the
        // dialog item is also the index of the locale.
        final String[] localeTexts = new String[country.localesSupported.size()];
        for (int a = 0, n = country.localesSupported.size(); a < n; a++) {
            localeTexts[a] = country.localesSupported.get(a).localeText;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(context.getResources().getString(R.string.select_language));
        builder.setItems(localeTexts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedItem) {
                // The chosen language is shown on the tapped row with a second arrow; dismissing
                // the dialog without a choice leaves localeCode as "".
                ImageView arrow = (ImageView) view.findViewById(R.id.select_arrow_two);
                TextView textView = (TextView) view.findViewById(R.id.language);
                arrow.setVisibility(View.VISIBLE);
                textView.setText(localeTexts[selectedItem]);
                // The locale is looked up by the same index the user tapped in the dialog.
                localeCode = countries.get(position).localesSupported.get(selectedItem).locale;
                Toast.makeText(context, context.getResources().getString(R.string.selected) +
                                localeTexts[selectedItem], Toast.LENGTH_LONG
                ).show();
            }
        });
        builder.show();
    }

    /**
     *  Searches through CountryModel for the country that was set in Locale and returns the position
     */
    private int findCurrentRegionIndex() {
        // Uses a linear scan that returns the first country whose region equals the app's current
        // region code, or -1 when none does.
        String currentRegion = CalvaFenApplication.getInstance().getRegionCode();
        for (int a = 0; a < countries.size(); a++) {
            if (countries.get(a).region.equals(currentRegion)) {
                return a;
            }
        }
        return -1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the handle after cancelling marks that no request is pending, which onResume
        // checks.
        ApiClient.cancelRequests(countriesRequest);
        countriesRequest = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the activity was paused before the response, both values are null and the list is
        // requested again; once the list has arrived, no request is made.
        if (countries == null && countriesRequest == null) {
            ensureProgressLayout();
        }
    }

    /**
     * Saves the selected country and language locale to SharedPreferences
     */
    private void applySelection() {

        // No country was picked, so the stored settings stay as they are
        if (regionCode == null) {
            cancelSelection();
            return;
        }

        // No language was picked for a country with several languages
        if (localeCode == "") {
            // When no language was chosen, the locale falls back to the adapter's selectedCountry
            // value.
            localeCode = regionAdapter.selectedCountry;
        }

        // Save the selected locale and region
        SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so the restart below already sees the new values.
        preferences.edit()
                .putString("DevSettingsController.locale", localeCode)
                .putString("DevSettingsController.region", regionCode)
                .apply();

        // Restart the application with the new settings
        Intent intent = WaitForMobileConfigActivity.createResetIntent(this);
        // CLEAR_TASK together with NEW_TASK drops the existing task, so the app restarts from the
        // reset screen with the saved locale and region.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Just closes the activity.
     */
    private void cancelSelection() {
        // Any earlier selection is discarded; the stored preferences are left as they were.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
