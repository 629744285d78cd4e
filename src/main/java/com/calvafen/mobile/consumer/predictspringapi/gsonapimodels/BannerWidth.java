package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * HALF gives the banner text weight 1; FULL leaves it as inflated.
 */
public enum BannerWidth {
    FULL,
    HALF
}
