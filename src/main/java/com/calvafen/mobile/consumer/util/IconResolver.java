/*
 * Looks up drawable resource ids by a short icon name, falling back to a caller-given id, and
 * tints image views.
 */
package com.calvafen.mobile.consumer.util;

import android.widget.ImageView;

import com.woodcraft.android.R;

import java.util.Map;

/**
 * A static thing that resolves icon resources.
 */
public class IconResolver {

    private static Map<String, Integer> iconResources = com.google.common.collect.Maps.newHashMap();

    static {
        iconResources.put("cart1", R.drawable.ic_stat_cart1);
        iconResources.put("promo1", R.drawable.ic_stat_promo1);
        iconResources.put("wishlist1", R.drawable.ic_stat_wishlist1);
    }

    /**
     * Only the three names put in the static block resolve; any other name, null included, returns
     * alternativeResource.
     */
    public static int getIconResource(final String iconName, final int alternativeResource) {
        if (iconResources.containsKey(iconName)) {
            return iconResources.get(iconName);
        }
        return alternativeResource;
    }

    public static void setIconTint(ImageView imageView, int colorId) {
        // setColorFilter takes colorId as a color value, not a resource id.
        imageView.setColorFilter(colorId);
    }
}
