/*
 * Wraps a customer address model for list display and for passing between screens. The getters
 * turn missing text fields into empty strings and optional ones into Optional values. createView
 * inflates one address row, marks the row whose position matches the highlighted position kept in
 * the shared mobile config, and wires the tap and delete handlers. toBundle and fromBundle
 * round-trip the model as Gson JSON under one key.
 */
package com.calvafen.mobile.consumer.model;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

@Deprecated
public class AddressItem {

    public static final CalvaFenLogger LOG = new CalvaFenLogger(AddressItem.class);
    private final CustomerAddressModel address;
    /**
     * Holds the arrow from the most recently created view only, so calling createView again
     * replaces it.
     */
    private ImageView arrowView;

    public AddressItem(CustomerAddressModel address) {
        this.address = address;
    }

    public CustomerAddressModel getAddress() {
        return address;
    }

    public View createView(Activity activity, boolean background, final boolean isAddress, final View.OnClickListener onClickListener,
            final View.OnClickListener editOnClickListener, final int listPosition) {

        View v = activity.getLayoutInflater().inflate(R.layout.list_item_address, null);

        ((TextView) v.findViewById(R.id.name)).setText(getFullName());
        ((TextView) v.findViewById(R.id.address)).setText(getAddressLine1());
        arrowView = (ImageView) v.findViewById(R.id.select_arrow_two);
        // An unset highlight (-1) is changed to 0 in the shared config, so the first row is
        // highlighted from then on for every caller of that config.
        if (MobileConfigManager.getInstance().getConfig().highlightedPosition == -1) {
            MobileConfigManager.getInstance().getConfig().highlightedPosition = 0;
        }
        // A row whose listPosition is -1 never shows the arrow, because the check above has
        // already moved an unset highlight to 0.
        if (listPosition == MobileConfigManager.getInstance().getConfig().highlightedPosition) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.INVISIBLE);
        }
        // Checking presence before get() avoids an exception. If there is no second line, its
        // field is removed from the layout instead of being left blank.
        if (getAddressLine2().isPresent()) {
            ((TextView) v.findViewById(R.id.apt_or_suite)).setText(Strings.nullToEmpty(getAddressLine2().get()));
        } else {
            v.findViewById(R.id.apt_or_suite).setVisibility(View.GONE);
        }
        ((TextView) v.findViewById(R.id.city_state_zip)).setText(String.format("%s, %s %s", getCity(), getState(), getPostalCode()));
        // A tap on the row runs onClickListener; the delete button runs editOnClickListener and
        // shows only when one is given.
        v.setOnClickListener(onClickListener);
        if (editOnClickListener != null) {
            v.findViewById(R.id.delete_button).setOnClickListener(editOnClickListener);
        } else {
            v.findViewById(R.id.delete_button).setVisibility(View.GONE);
        }


        if (!background) {
            // Resource 0 removes the layout's background, so rows built with background false sit
            // on the parent's background.
            v.setBackgroundResource(0);
        }

        return v;

    }

    public View createView(Activity activity, boolean background) {
        // Passes no listeners and position -1, so the delete button is hidden and the selection
        // arrow stays invisible.
        return createView(activity, background, false, null, null, -1);
    }

    public View createView(Activity activity) {
        // Builds a row without background and also hides the shipping icon.
        final View v= createView(activity, false);
        v.findViewById(R.id.shipping_icon).setVisibility(View.GONE);
        return v;
    }

    public Bundle toBundle() {
        final Gson gson = new Gson();

        final Bundle result = new Bundle();
        result.putString("addressModel", gson.toJson(address));
        return result;
    }

    public static AddressItem fromBundle(Bundle bundle) {
        if (bundle != null) {
            Gson gson = new Gson();
            // A null bundle, or one without the address key, gives null rather than an empty item.
            return (bundle.getString("addressModel") == null) ? null : new AddressItem(gson.fromJson(bundle.getString("addressModel"), CustomerAddressModel.class));
        } else {
            return null;
        }
    }

    public String getAddressId() {
        return Strings.nullToEmpty(address.getAddressId());
    }

    public String getFullName() {
        // Missing names become empty strings, so a record with only a first name yields that name
        // followed by a single space.
        return String.format("%s %s", getFirstName(), getLastName());
    }

    public String getFirstName() {
        return Strings.nullToEmpty(address.getFirstName());
    }

    public String getLastName() {
        return Strings.nullToEmpty(address.getLastName());
    }

    public String getAddressLine1() {
        return Strings.nullToEmpty(address.getAddressLine1());
    }

    public Optional<String> getAddressLine2() {
        return Optional.fromNullable(address.getAddressLine2());
    }

    public String getCity() {
        return Strings.nullToEmpty(address.getCity());
    }

    public String getState() {
        return Strings.nullToEmpty(address.getState());
    }

    public String getPostalCode() {
        return Strings.nullToEmpty(address.getPostalCode());
    }

    public String getCountryCode() {
        return Strings.nullToEmpty(address.getCountryCode());
    }

    public Optional<String> getPhone() {
        return Optional.fromNullable(address.getPhone());
    }
}
