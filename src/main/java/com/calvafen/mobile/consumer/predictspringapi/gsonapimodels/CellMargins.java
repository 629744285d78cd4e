package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Spacing between search result cells.
 */
public enum CellMargins {
    DEFAULT,
    NONE,
    HALF
}
