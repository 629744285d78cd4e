/*
 * A tappable field that shows the chosen customer address and lets the user pick another from a
 * dialog. setAddresses copies the address list in and selects the first entry. Every selection by
 * index updates the shown AddressView, selectedAddress and the static
 * MobileConfig.highlightedPosition, then tells the AddressEntryListener. Tapping with no
 * addresses, or choosing the dialog's add row, asks the listener for a new address entry instead.
 */
package com.calvafen.mobile.consumer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.woodcraft.android.R;

import java.util.List;

public class AddressSelectorView extends FrameLayout implements View.OnClickListener {
    /**
     * onAddressEntryClicked signals that a new address should be entered. onAddressSelected
     * follows each index-based selection, with shouldNotify carrying notifyOnSelect.
     */
    public interface AddressEntryListener {
        void onAddressEntryClicked();
        void onAddressSelected(CustomerAddressModel address, boolean shouldNotify);
    }

    private List<CustomerAddressModel> addresses = Lists.newArrayList();
    private Optional<CustomerAddressModel> selectedAddress = Optional.absent();
    private AlertDialog dialog;
    private AddressView addressView;
    private AddressEntryListener entryListener;
    /**
     * Starts false, and only enableNotifyOnSelect sets it; nothing here resets it.
     */
    private boolean notifyOnSelect = false;

    public AddressSelectorView(Context context) {
        super(context);
        initView();
    }

    public AddressSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_address_selector, this);
        addressView = (AddressView)findViewById(R.id.address_view);
        // The whole view is its own click target, handled by onClick below.
        setOnClickListener(this);
    }

    public void enableNotifyOnSelect() {
        this.notifyOnSelect = true;
    }

    public void setAddresses(List<CustomerAddressModel> newAddresses) {
        this.addresses.clear();
        this.addresses.addAll(newAddresses);
        // An empty list clears the choices but leaves the previous selectedAddress and shown
        // address in place. A non-empty list selects index 0, which also notifies the listener.
        if (!newAddresses.isEmpty()) {
            MobileConfig config = MobileConfigManager.getInstance().getConfig();

            MobileConfig.highlightedPosition = 0;
            setSelectedAddressByIndex(0);
        }
    }

    /**
     * Shows an address that need not be in the list, without touching highlightedPosition or
     * notifying the listener. The Optional must be present, because Guava's get throws when it is
     * absent.
     */
    public void setSelectedAddressForShipToStore(Optional<CustomerAddressModel> address) {
        this.selectedAddress = address;
        addressView.setVisibility(VISIBLE);
        addressView.setAddress(address.get());
    }

    public void setSelectedAddressByIndex(int i) {
        // Only indices 0 to size-1 are accepted: with three addresses, 3 or -1 are ignored
        // silently, as is every index when the list is empty.
        if(i >= 0 && i <= addresses.size()-1) {

            MobileConfig config = MobileConfigManager.getInstance().getConfig();
            // highlightedPosition is static, so every instance writes the same shared value.
            MobileConfig.highlightedPosition = i;

            CustomerAddressModel address = addresses.get(i);
            addressView.setVisibility(VISIBLE);
            addressView.setAddress(address);
            selectedAddress = Optional.of(address);

            if (entryListener != null) {
                entryListener.onAddressSelected(address, this.notifyOnSelect);
            }
        }
    }

    public void setSelectedAddressById(String addressId) {
        if (addressId == null) {
            return;
        }
        for (int i = 0; i < addresses.size(); i++) {
            CustomerAddressModel address = addresses.get(i);
            // Ids match without regard to case. The first match wins, and no match leaves the
            // selection unchanged.
            if (address.getAddressId().equalsIgnoreCase(addressId)) {
                setSelectedAddressByIndex(i);
                return;
            }
        }
    }

    public Optional<CustomerAddressModel> getSelectedAddress() {
        return selectedAddress;
    }

    public void setOnAddressSelectorEntryClickedListener(AddressEntryListener entryListener) {
        this.entryListener = entryListener;
    }

    @Override
    public void onClick(View v) {
        if (addresses.isEmpty()) {
            if (entryListener != null) {
                entryListener.onAddressEntryClicked();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(buildAddressListView());
            builder.setTitle(R.string.view_address_selector_dlg);
            // Kept in a field so the row and add-option handlers can dismiss it.
            dialog = builder.create();
            dialog.show();
        }
    }

    private View buildAddressListView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_address_selector_alert, null);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.list);

        for (int i = 0; i < addresses.size(); i++) {
            CustomerAddressModel address = addresses.get(i);
            View cellView = inflater.inflate(R.layout.view_address_selector_address_option, list, false);

            AddressView rowAddressView = ((AddressView) cellView.findViewById(R.id.address_view));
            rowAddressView.setAddress(address);
            RadioButton radioButton = (RadioButton)cellView.findViewById(R.id.radio_button);
            // Rows are compared by identity with the selected object. Its radio is checked and all
            // others are hidden; with nothing selected, every radio stays visible and unchecked.
            if (getSelectedAddress().isPresent() && getSelectedAddress().get() == address) {
                radioButton.setChecked(true);
            } else if (getSelectedAddress().isPresent() && getSelectedAddress().get() != address) {
                radioButton.setVisibility(View.GONE);
            }

            final int index = i;
            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedAddressByIndex(index);
                    dialog.dismiss();
                }
            });

            list.addView(cellView);
        }

        View addOption = inflater.inflate(R.layout.view_address_selector_add_address_option, list, false);
        addOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection and hides the shown address without calling
                // onAddressSelected or changing highlightedPosition.
                selectedAddress = Optional.absent();
                dialog.dismiss();
                addressView.setVisibility(INVISIBLE);
                if (entryListener != null) {
                    entryListener.onAddressEntryClicked();
                }
            }
        });
        list.addView(addOption);

        return view;
    }
}
