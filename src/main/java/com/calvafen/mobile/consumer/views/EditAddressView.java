/*
 * An address entry form that fills its text fields from three kinds of address object and reads
 * them back into a new CustomerAddressModel. hasMissingFields validates by calling getAddress, so
 * it checks the same values a caller would submit, including the abbreviated state. The phone
 * field is shown and required only while shouldGetPhone is true. The locate button simply runs
 * whatever Runnable the caller registers.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.calvafen.mobile.consumer.model.AddressItem;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.util.StateAbbreviations;
import com.woodcraft.android.R;

public class EditAddressView extends FrameLayout {

    private EditText firstName;
    private EditText lastName;
    private EditText streetAddress;
    private EditText aptOrSuite;
    private EditText city;
    private EditText state;
    private EditText zipCode;
    private EditText country;
    private EditText phone;
    private View locateButton;

    /**
     * This flag decides both whether the phone field is visible and whether hasMissingFields
     * requires a phone. Change it through setShouldGetPhone so the two stay in step.
     */
    private boolean shouldGetPhone = true;

    public EditAddressView(Context context) {
        super(context);
        initViews();
    }

    public EditAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_edit_address, this);
        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        streetAddress = (EditText) findViewById(R.id.street_address);
        aptOrSuite = (EditText) findViewById(R.id.apt_or_suite);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state);
        zipCode = (EditText) findViewById(R.id.zip_code);
        country = (EditText) findViewById(R.id.country);
        phone = (EditText) findViewById(R.id.phone);
        locateButton = findViewById(R.id.locate_button);
    }

    /**
     * Each call replaces the previous click listener, so only the latest action runs.
     */
    public void setOnLocateClickListener(final Runnable locateAction) {
        locateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                locateAction.run();
            }
        });
    }

    public void hideLocateButton() {
        locateButton.setVisibility(View.GONE);
    }

    public void showLocateButton() {
        locateButton.setVisibility(View.VISIBLE);
    }

    public void setShouldGetPhone(boolean shouldGetPhone) {
        this.shouldGetPhone = shouldGetPhone;
        phone.setVisibility(shouldGetPhone ? View.VISIBLE : View.GONE);
    }

    public void setAddress(AddressItem address) {
        firstName.setText(address.getFirstName());
        lastName.setText(address.getLastName());
        streetAddress.setText(address.getAddressLine1());
        // The second address line and the phone are optional here. When they are absent, their
        // fields keep whatever text they already had rather than being cleared.
        if (address.getAddressLine2().isPresent()) {
            aptOrSuite.setText(address.getAddressLine2().get());
        }
        city.setText(address.getCity());
        state.setText(address.getState());
        zipCode.setText(address.getPostalCode());
        country.setText(address.getCountryCode());
        if (address.getPhone().isPresent()) {
            phone.setText(address.getPhone().get());
        }
    }

    /**
     * Every field is copied straight from the model, including the second line and the phone.
     */
    public void setAddress(CustomerAddressModel address) {
        firstName.setText(address.getFirstName());
        lastName.setText(address.getLastName());
        streetAddress.setText(address.getAddressLine1());
        aptOrSuite.setText(address.getAddressLine2());
        city.setText(address.getCity());
        state.setText(address.getState());
        zipCode.setText(address.getPostalCode());
        country.setText(address.getCountryCode());
        phone.setText(address.getPhone());
    }

    /**
     * Fills only the location fields from a platform Address and leaves the names, second line and
     * phone untouched. Null parts become empty strings, so a missing part clears its field.
     */
    public void setAddress(Address address) {
        streetAddress.setText(Strings.nullToEmpty(address.getAddressLine(0)));
        city.setText(Strings.nullToEmpty(address.getLocality()));
        state.setText(Strings.nullToEmpty(address.getAdminArea()));
        zipCode.setText(Strings.nullToEmpty(address.getPostalCode()));
        country.setText(Strings.nullToEmpty(address.getCountryCode()));
    }

    /**
     * Builds a new model from the current text on every call. The phone is read even while its
     * field is hidden. The state passes through StateAbbreviations.abbreviate before it is stored.
     */
    public CustomerAddressModel getAddress() {
        CustomerAddressModel address = new CustomerAddressModel();
        address.setFirstName(firstName.getText().toString());
        address.setLastName(lastName.getText().toString());
        address.setAddressLine1(streetAddress.getText().toString());
        address.setAddressLine2(aptOrSuite.getText().toString());
        address.setCity(city.getText().toString());
        address.setState(StateAbbreviations.abbreviate(state.getText().toString()));
        address.setPostalCode(zipCode.getText().toString());
        address.setCountryCode(country.getText().toString());
        address.setPhone(phone.getText().toString());
        return address;
    }

    // Stops at the first missing required field and reports it to the user
    public boolean hasMissingFields() {
        CustomerAddressModel address = getAddress();

        // The || chain short-circuits. If both city and zip are empty, only the city toast appears
        // and the method returns true at that point.
        return showFieldMissingError(address.getFirstName(), R.string.ui_login_merchant_sign_up_first_name_label)
                || showFieldMissingError(address.getLastName(), R.string.ui_login_merchant_sign_up_last_name_label)
                || showFieldMissingError(address.getAddressLine1(), R.string.view_edit_address_street_address_label)
                || showFieldMissingError(address.getCity(), R.string.view_edit_address_city_label)
                || showFieldMissingError(address.getState(), R.string.view_edit_address_state_label)
                || showFieldMissingError(address.getPostalCode(), R.string.view_edit_address_zip_code_label)
                || showFieldMissingError(address.getCountryCode(), R.string.view_edit_address_country_label)
                || (shouldGetPhone && showFieldMissingError(address.getPhone(), R.string.view_edit_address_phone_label));
    }

    private boolean showFieldMissingError(String value, int fieldResourceId) {
        // Whitespace-only text counts as missing, so a field holding spaces fails the same way an
        // empty one does.
        boolean missing = value == null || value.trim().isEmpty();
        if (missing) {
            Resources resources = getResources();
            // The field's label is formatted into the shared missing-field message, so the toast
            // names the field that is missing.
            String message = resources.getString(R.string.ui_misc_field_missing_err,
                    resources.getString(fieldResourceId));
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }

        return missing;
    }

}
