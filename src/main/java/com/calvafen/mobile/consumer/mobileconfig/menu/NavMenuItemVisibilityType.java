/*
 * When a menu item shows, by sign-in state; NavMenuItem treats a missing value as ALWAYS.
 */
package com.calvafen.mobile.consumer.mobileconfig.menu;

import com.google.gson.annotations.SerializedName;

public enum NavMenuItemVisibilityType {

    @SerializedName("signedIn")
    SIGNED_IN,

    @SerializedName("signedOut")
    SIGNED_OUT,

    @SerializedName("always")
    ALWAYS
}
