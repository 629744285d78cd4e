package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Text size of layout JSON, in sp: the same scale as ViewStyler.textSizeFor.
 */
public enum Size {
    TINY(10f),
    SMALL(14f),
    MEDIUM(18f),
    LARGE(22f);

    private final float sizeInSp;

    Size(float sizeInSp) {
        this.sizeInSp = sizeInSp;
    }

    public float getSizeInSp() {
        return sizeInSp;
    }
}
