/*
 * Deep link for the orderhistory host with no parameters. It opens OrderHistoryActivity and uses a
 * history icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.account.OrderHistoryActivity;
import com.woodcraft.android.R;

public class OrderHistoryLink extends DeepLink {
    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, OrderHistoryActivity.class);
    }

    @Override
    protected String buildPath() {
        return "orderhistory";
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        // Exact class comparison, so only OrderHistoryActivity itself counts as showing this link.
        return activity.getClass() == OrderHistoryActivity.class;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_history_white;
    }
}
