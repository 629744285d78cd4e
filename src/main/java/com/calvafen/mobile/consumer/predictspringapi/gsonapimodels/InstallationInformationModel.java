/*
 * Collects device and app details for one installation record, filled in one setter at a time and
 * turned into JSON by Gson under the keys in @SerializedName. The class has no getters, so from
 * Java it is write-only. Every setter stores its value as given, with no range or format check: a
 * negative screen size or an empty id is sent unchanged. Numeric fields that are never set keep
 * their Java default of 0, and String fields stay null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class InstallationInformationModel {

    @SerializedName("installationId")
    private String installationId;
    @SerializedName("pushRegistrationId")
    private String pushRegistrationId;
    /**
     * This field is fixed to "Android" and has no setter. It is written under the key "deviceOs",
     * whose case differs from the field name, so the annotation sets the wire key.
     */
    @SerializedName("deviceOs")
    private final String deviceOS = "Android";
    @SerializedName("deviceOSVersion")
    private String deviceOSVersion;
    @SerializedName("appVersion")
    private String appVersion;
    /**
     * This is a separate int from androidSdkVersion, and each has its own setter, so setting one
     * leaves the other at its previous value or 0.
     */
    @SerializedName("apiVersion")
    private int apiVersion;
    @SerializedName("screenWidth")
    private int screenWidth;
    @SerializedName("screenHeight")
    private int screenHeight;
    @SerializedName("deviceModel")
    private String deviceModel;
    @SerializedName("deviceManufacturer")
    private String deviceManufacturer;
    /**
     * The memory figures are ints, so a value above 2147483647 cannot be held here and must be
     * narrowed before it is passed in.
     */
    @SerializedName("appAvailableMemory")
    private int appAvailableMemory;
    @SerializedName("deviceTotalMemory")
    private int deviceTotalMemory;
    @SerializedName("androidDeviceId")
    private String androidDeviceId;
    @SerializedName("androidTelephonyDeviceId")
    private String androidTelephonyDeviceId;
    @SerializedName("androidSdkVersion")
    private int androidSdkVersion;
    @SerializedName("appleAdvertisingId")
    private String appleAdvertisingId;
    /**
     * The three notification settings are held as Strings, not booleans, so whatever text the
     * caller passes is sent unchanged.
     */
    @SerializedName("newNotifications")
    private String newNotifications;
    @SerializedName("expiringNotifications")
    private String expiringNotifications;
    @SerializedName("nearbyNotifications")
    private String nearbyNotifications;
    /**
     * No time zone format is enforced; the string goes out exactly as set.
     */
    @SerializedName("timeZone")
    private String timeZone;
    @SerializedName("status")
    private String status;
    @SerializedName("notes")
    private String notes;

    public void setInstallationId(String installationId){
        this.installationId = installationId;
    }

    public void setPushRegistrationId(String pushRegistrationId){
        this.pushRegistrationId = pushRegistrationId;
    }

    public void setDeviceOSVersion(String deviceOSVersion){
        this.deviceOSVersion = deviceOSVersion;
    }

    public void setAppVersion(String appVersion){
        this.appVersion = appVersion;
    }

    public void setApiVersion(int apiVersion){
        this.apiVersion = apiVersion;
    }

    public void setScreenWidth(int screenWidth){
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight){
        this.screenHeight = screenHeight;
    }

    public void setDeviceModel(String deviceModel){
        this.deviceModel = deviceModel;
    }

    public void setDeviceManufacturer(String deviceManufacturer){
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setAppAvailableMemory(int appAvailableMemory){
        this.appAvailableMemory = appAvailableMemory;
    }

    public void setDeviceTotalMemory(int deviceTotalMemory){
        this.deviceTotalMemory = deviceTotalMemory;
    }

    public void setAndroidDeviceId(String androidDeviceId){
        this.androidDeviceId = androidDeviceId;
    }

    public void setAndroidTelephonyDeviceId(String androidTelephonyDeviceId){
        this.androidTelephonyDeviceId = androidTelephonyDeviceId;
    }

    public void setAndroidSdkVersion(int androidSdkVersion){
        this.androidSdkVersion = androidSdkVersion;
    }

    public void setAppleAdvertisingId(String appleAdvertisingId){
        this.appleAdvertisingId = appleAdvertisingId;
    }

    public void setNewNotifications(String newNotifications){
        this.newNotifications = newNotifications;
    }

    public void setExpiringNotifications(String expiringNotifications){
        this.expiringNotifications = expiringNotifications;
    }

    public void setNearbyNotifications(String nearbyNotifications){
        this.nearbyNotifications = nearbyNotifications;
    }

    public void setTimeZone(String timeZone){
        this.timeZone = timeZone;
    }

    /**
     * The status and notes values are free text, stored and serialized as given.
     */
    public void setStatus(String status){
        this.status = status;
    }

    public void setNotes(String notes){
        this.notes = notes;
    }
}
