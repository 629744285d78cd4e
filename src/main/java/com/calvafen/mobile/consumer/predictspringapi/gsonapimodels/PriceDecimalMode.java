package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * ALWAYS_SHOW keeps two decimals; HIDE_ZEROS drops them for whole amounts.
 */
public enum PriceDecimalMode {
    ALWAYS_SHOW,
    HIDE_ZEROS
}
