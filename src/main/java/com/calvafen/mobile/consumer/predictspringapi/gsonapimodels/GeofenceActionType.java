package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * What to do when a geofence is entered.
 */
public enum GeofenceActionType {
    NONE,
    NOTIFICATION
}
