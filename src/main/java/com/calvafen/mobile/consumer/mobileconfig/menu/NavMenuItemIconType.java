/*
 * Icon kinds read from JSON; UNKNOWN has no JSON name and is what NavMenuItem returns when none is
 * set.
 */
package com.calvafen.mobile.consumer.mobileconfig.menu;

import com.google.gson.annotations.SerializedName;

public enum NavMenuItemIconType {

    @SerializedName("none")
    NONE,

    @SerializedName("default")
    DEFAULT,

    @SerializedName("custom")
    CUSTOM,

    UNKNOWN
}
