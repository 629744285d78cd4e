/*
 * Menu item kinds from JSON ("menu" or "deeplink"); NavMenuItem reports UNKNOWN when absent.
 */
package com.calvafen.mobile.consumer.mobileconfig.menu;

import com.google.gson.annotations.SerializedName;

public enum NavMenuItemType {

    @SerializedName("menu")
    SUB_MENU,

    @SerializedName("deeplink")
    DEEP_LINK,

    UNKNOWN
}
