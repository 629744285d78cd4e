/*
 * Kinds of notification, stored in bundles by their ordinal, so their order must stay fixed.
 */
package com.calvafen.mobile.consumer.model;

public enum NotificationType {
    PROMOTIONAL,
    IN_STORE,
    EXPIRY
}
