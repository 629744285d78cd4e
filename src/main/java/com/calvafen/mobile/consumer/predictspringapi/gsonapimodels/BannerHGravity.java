package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.view.Gravity;

/**
 * Banner frame placement, given as a vertical gravity.
 */
public enum BannerHGravity {
    TOP(Gravity.TOP),
    CENTER(Gravity.CENTER),
    BOTTOM(Gravity.BOTTOM);

    private final int gravity;

    BannerHGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
