/*
 * Load states of the mobile config, as tracked by MobileConfigManager.
 */
package com.calvafen.mobile.consumer.mobileconfig;

public enum MobileConfigStatus {
    LOADED, REQUEST_IN_FLIGHT, ERROR, NOT_REQUESTED_YET
}
