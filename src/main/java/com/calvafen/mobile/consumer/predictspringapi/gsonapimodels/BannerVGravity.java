package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.view.Gravity;

/**
 * Banner content placement inside its frame, given as a horizontal gravity.
 */
public enum BannerVGravity {
    LEFT(Gravity.LEFT),
    CENTER(Gravity.CENTER),
    RIGHT(Gravity.RIGHT);

    private final int gravity;

    BannerVGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
