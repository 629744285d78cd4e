/*
 * Deep link for the regionpicker host with no parameters. It opens RegionPickerActivity and shows
 * the search icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.misc.RegionPickerActivity;
import com.woodcraft.android.R;

public class RegionPickerLink extends DeepLink {

    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, RegionPickerActivity.class);
    }

    @Override
    protected String buildPath() {
        return "regionpicker";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_search_white;
    }
}
