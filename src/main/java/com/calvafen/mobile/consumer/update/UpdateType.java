package com.calvafen.mobile.consumer.update;

/**
 * Types of app updates that the server may report.
 */
public enum UpdateType {
    FORCED,

    MAJOR,

    MINOR;

    /**
     * valueOf is case-sensitive; any other name throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static UpdateType fromName(final String name) {
        return UpdateType.valueOf(name);
    }
}
