package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

/**
 * Holds the server's answer about what to do for a geofence, as an action type and an optional
 * notification.
 */
public class GetGeofenceActionResponse {

    @SerializedName("actionType")
    private String                    actionType;

    @SerializedName("notification")
    private NotificationModel         notification;

    /**
     * Replaces a null actionType with "" on the first call, so the object changes even though this
     * is a getter.
     */
    public GeofenceActionType getActionType() {
        if (actionType == null) {
            actionType = "";
        }

        // Case-insensitive, so "Notification" and "NOTIFICATION" both map to NOTIFICATION; any
        // other value, including "", gives NONE.
        return actionType.equalsIgnoreCase("notification") ? GeofenceActionType.NOTIFICATION : GeofenceActionType.NONE;
    }

    public Optional<NotificationModel> getNotification() {
        return Optional.fromNullable(notification);
    }

}
