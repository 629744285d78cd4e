/*
 * Deep link for the category host. It opens the category browser for the category named in the
 * parentCategory query parameter.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.search.CategoryBrowseActivity;
import com.woodcraft.android.R;

public class CategoryLink extends DeepLink {
    private String parentCategory;

    public CategoryLink(Uri uri) {
        // getResourceType turns a missing host into an empty string, so a URI with no host fails
        // this check with IllegalArgumentException instead of a NullPointerException.
        if (!getResourceType(uri).equalsIgnoreCase("category")) throw new IllegalArgumentException("Resource type isn't category");
        parentCategory = uri.getQueryParameter("parentCategory");
        // A missing parameter becomes the empty string, so buildPath gives "category/" and the
        // browser is passed "" rather than null.
        if (parentCategory == null) {
            parentCategory = "";
        }
    }

    @Override
    public Intent createIntent(Context context) {
        return CategoryBrowseActivity.createIntent(context, parentCategory);
    }

    @Override
    protected String buildPath() {
        return "category/" + parentCategory;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_category;
    }
}
