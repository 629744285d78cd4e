/*
 * Shows one CustomerAddressModel in four text rows: full name, first address line, optional second
 * line and a city-state-postal line. setAddress fills them all, while setName updates only the
 * name.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.woodcraft.android.R;

/**
 * Views an address.
 */
public class AddressView extends FrameLayout {
    private TextView nameText;
    private TextView addressLineText;
    private TextView aptOrSuiteText;
    private TextView cityStateZipText;

    public AddressView(Context context) {
        super(context);

        initViews();
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_address, this);

        // These lookups need the inflated layout to hold all four ids.
        nameText = (TextView) findViewById(R.id.name);
        addressLineText = (TextView) findViewById(R.id.address);
        aptOrSuiteText = (TextView) findViewById(R.id.apt_or_suite);
        cityStateZipText = (TextView) findViewById(R.id.city_state_zip);
    }

    public void setAddress(CustomerAddressModel model) {
        nameText.setText(model.getFirstName() + " " + model.getLastName());
        addressLineText.setText(model.getAddressLine1());
        // A null or empty second line hides that row with GONE, so it takes no space instead of
        // leaving a blank gap.
        if (model.getAddressLine2() != null && !model.getAddressLine2().isEmpty()) {
            aptOrSuiteText.setText(model.getAddressLine2());
            aptOrSuiteText.setVisibility(VISIBLE);
        } else {
            aptOrSuiteText.setVisibility(GONE);
        }
        // City "Town", state "ST" and postal code "12345" produce "Town, ST 12345".
        cityStateZipText.setText(String.format("%s, %s %s",
                model.getCity(), model.getState(), model.getPostalCode()));
    }

    public void setName(CustomerAddressModel model) {
        nameText.setText(model.getFirstName() + " " + model.getLastName());
    }
}
