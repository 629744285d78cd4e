/*
 * Deep link that takes its intent from a ManageAddressesActivity factory rather than naming an
 * activity class, and uses the truck icon. Unlike CartDrawerItem it does not override
 * matchesActivity, so DeepLink's own version of that check applies.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.account.ManageAddressesActivity;
import com.woodcraft.android.R;

/**
 * Drawer entry whose "shippingoptions" path opens the screen built by
 * ManageAddressesActivity.createManageAddressesIntent.
 */
public class ShippingOptionsDrawerItem extends DeepLink {

    @Override
    public Intent createIntent(Context context) {
        return ManageAddressesActivity.createManageAddressesIntent(context);
    }

    @Override
    protected String buildPath() {
        return "shippingoptions";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_truck;
    }

}
