/*
 * Broad categories a TrackingEvent is filed under, fixed when it is built.
 */
package com.calvafen.mobile.consumer.analytics;

public enum  EventType {
    NAVIGATION,
    STORE,
    PRODUCT,
    EVENT,
    PROMOTION,
    ACCOUNT

}
