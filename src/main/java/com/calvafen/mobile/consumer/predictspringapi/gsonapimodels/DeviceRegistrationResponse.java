/*
 * Holds the reply to a device registration and gives read access to the installation id, which is
 * null if it is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationResponse {

    @SerializedName("InstallationID")
    private String installationId;

    public String getInstallationId() {
        return installationId;
    }

}
