/*
 * Deep link for the mycloset host with no parameters; it opens MyClosetActivity and uses the base
 * class's default icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.product.MyClosetActivity;

public class MyClosetLink extends DeepLink {
    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, MyClosetActivity.class);
    }

    @Override
    protected String buildPath() {
        return "mycloset";
    }
}
