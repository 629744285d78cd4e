package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.view.Gravity;

/**
 * Horizontal text alignment of layout JSON; getAlignment gives the matching gravity.
 */
public enum Alignment {
    LEFT(Gravity.LEFT),
    CENTER(Gravity.CENTER),
    RIGHT(Gravity.RIGHT);

    private final int alignment;

    Alignment(int alignment) {
        this.alignment = alignment;
    }

    public int getAlignment() {
        return alignment;
    }
}
