/*
 * Deep link for the promotion host. The path is the promotion ID, and the fragment sets the
 * Autosave extra on the PromotionDetailActivity Intent.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;

public class PromotionLink extends DeepLink {
    private final String fragment;
    private final String promotionId;

    public PromotionLink(Uri uri) {
        if (!getResourceType(uri).equalsIgnoreCase("promotion")) throw new IllegalArgumentException("Resource type isn't promotion");
        fragment = getFragment(uri);
        promotionId = getPathValue(uri);
        // Only a null path is rejected, so an empty ID can still get through.
        if (promotionId == null) throw new IllegalArgumentException("No promotion ID");
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, PromotionDetailActivity.class);
        intent.putExtra("PromotionID", promotionId);
        // True only for the fragment "save" in any letter case; the default fragment "view" gives
        // false.
        intent.putExtra("Autosave", fragment.equalsIgnoreCase("save"));
        return intent;
    }

    public String getPromotionId() {
        return promotionId;
    }

    @Override
    protected String buildPath() {
        return "promotion/" + promotionId + "#" + fragment;
    }
}
