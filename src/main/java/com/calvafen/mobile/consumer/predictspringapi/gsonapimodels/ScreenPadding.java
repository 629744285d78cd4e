package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Padding around the search result grid.
 */
public enum ScreenPadding {
    DEFAULT,
    NONE
}
