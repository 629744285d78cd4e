/*
 * Builds the body of a device registration call, with capitalized JSON keys set through
 * @SerializedName. The caller fills it through one setter per field and then serializes it with
 * Gson. Only the OS field is fixed; every other value comes from those setters. Setters not called
 * leave strings null and ints 0. With Gson's default settings, null strings are left out of the
 * JSON, but the ints are always sent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationRequest {

    /**
     * A final field with a constant initializer, so every request reports "ANDROID" and no setter
     * exists for it.
     */
    @SerializedName("DeviceOS")
    private final String deviceOS = "ANDROID";

    @SerializedName("MerchantID")
    private String merchantID;

    /**
     * The response class reads the same "InstallationID" key, so a value returned there can be set
     * here on a later registration.
     */
    @SerializedName("InstallationID")
    private String installationId;

    @SerializedName("PushRegistrationID")
    private String pushRegistrationID;

    @SerializedName("AppVersion")
    private String appVersion;

    /**
     * Because the type is int, an unset value is sent as 0 and the server cannot tell it apart
     * from a real zero.
     */
    @SerializedName("ApiVersion")
    private int apiVersion;

    @SerializedName("AndroidSDKVersion")
    private int androidSDKVersion;

    @SerializedName("AndroidDeviceID")
    private String androidDeviceId;

    @SerializedName("AndroidTelephonyDeviceID")
    private String androidTelephonyDeviceId;

    @SerializedName("DeviceModel")
    private String deviceModel;

    @SerializedName("DeviceOSVersion")
    private String deviceOSVersion;

    @SerializedName("DeviceManufacturer")
    private String deviceManufacturer;

    /**
     * Memory and screen sizes are ints, so an unset value is sent as 0 and a value above
     * Integer.MAX_VALUE cannot be stored.
     */
    @SerializedName("AppAvailableMemory")
    private int appAvailableMemory;

    @SerializedName("DeviceTotalMemory")
    private int deviceTotalMemory;

    @SerializedName("ScreenWidth")
    private int screenWidth;

    @SerializedName("ScreenHeight")
    private int screenHeight;

    /**
     * Sent as whatever string the caller gives; this class does no formatting or checking of the
     * value.
     */
    @SerializedName("TimeZone")
    private String timeZone;

    @SerializedName("Email")
    private String email;

    /**
     * The three notification fields are strings rather than booleans, so the caller decides what
     * text each flag sends.
     */
    @SerializedName("NewNotifications")
    private String newNotifications;

    @SerializedName("NearbyNotifications")
    private String nearbyNotifications;

    @SerializedName("ExpiringNotifications")
    private String expiringNotifications;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public void setPushRegistrationID(String pushRegistrationID) {
        this.pushRegistrationID = pushRegistrationID;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAndroidSDKVersion(int androidSDKVersion) {
        this.androidSDKVersion = androidSDKVersion;
    }

    public void setAndroidDeviceId(String androidDeviceId) {
        this.androidDeviceId = androidDeviceId;
    }

    public void setAndroidTelephonyDeviceId(String androidTelephonyDeviceId) {
        this.androidTelephonyDeviceId = androidTelephonyDeviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setAppAvailableMemory(int appAvailableMemory) {
        this.appAvailableMemory = appAvailableMemory;
    }

    public void setDeviceTotalMemory(int deviceTotalMemory) {
        this.deviceTotalMemory = deviceTotalMemory;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNewNotifications(String newNotifications) {
        this.newNotifications = newNotifications;
    }

    public void setNearbyNotifications(String nearbyNotifications) {
        this.nearbyNotifications = nearbyNotifications;
    }

    public void setExpiringNotifications(String expiringNotifications) {
        this.expiringNotifications = expiringNotifications;
    }
}
