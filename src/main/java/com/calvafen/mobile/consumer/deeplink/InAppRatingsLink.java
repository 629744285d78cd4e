/*
 * Opens no screen. createIntent shows the rating dialog on the given context at once and returns
 * null, so callers must be ready for a null Intent.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.misc.AppRater;
import com.woodcraft.android.R;

public class InAppRatingsLink extends DeepLink {

    @Override
    public Intent createIntent(Context context) {
        AppRater.showRatingDialog(context, null);
        return null;
    }

    @Override
    protected String buildPath() {
        return "inappratings";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_search_white;
    }
}
