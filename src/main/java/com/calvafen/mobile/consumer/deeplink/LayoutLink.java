/*
 * Deep link for the layout host. The path is the layout ID, and the optional title query parameter
 * is passed to SingleLayoutActivity. A MainActivity counts as matching when its current tab key
 * equals the layout ID.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.SingleLayoutActivity;

public class LayoutLink extends DeepLink {
    private final String layoutId;
    private final String fragment;
    private final String title;

    public LayoutLink(Uri uri) {
        if (!getResourceType(uri).equalsIgnoreCase("layout")) throw new IllegalArgumentException("Resource type isn't layout");
        fragment = getFragment(uri);
        // Not null-checked, so layoutId is null when the URI has no path; matchesActivity guards
        // against that.
        layoutId = getPathValue(uri);
        title = uri.getQueryParameter("title");
    }

    @Override
    public Intent createIntent(Context context) {
        return SingleLayoutActivity.createIntent(context, layoutId, false, title);
    }

    @Override
    protected String buildPath() {
        return "layout/" + layoutId + "#" + fragment;
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        if (activity instanceof MainActivity) {
            return layoutId != null && layoutId.equals(((MainActivity)activity).getCurrentTabKey());
        }
        // Any SingleLayoutActivity matches, whatever layout it shows.
        return activity.getClass() == SingleLayoutActivity.class;
    }

    public String getLayoutId() { return layoutId; }
}
