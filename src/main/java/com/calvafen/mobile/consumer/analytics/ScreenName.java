/*
 * Package-private enum whose single constant carries a display label, which getValue returns
 * unchanged.
 */
package com.calvafen.mobile.consumer.analytics;

enum ScreenName {
    SEARCH_RESULTS("Search Results");
    private final String value;


    ScreenName(String label) {
        this.value=label;
    }

    public String getValue() {
        return value;
    }
}
