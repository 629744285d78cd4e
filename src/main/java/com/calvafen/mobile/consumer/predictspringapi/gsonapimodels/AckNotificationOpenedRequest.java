/*
 * Gson request body carrying one installation id under installationId; construction throws
 * NullPointerException if the id is null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

public class AckNotificationOpenedRequest {

    @SerializedName("installationId")
    private final String installationId;

    public AckNotificationOpenedRequest(final String installationId) {
        Preconditions.checkNotNull(installationId);
        this.installationId = installationId;
    }

}
