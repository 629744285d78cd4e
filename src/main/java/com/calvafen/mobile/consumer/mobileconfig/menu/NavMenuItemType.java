package com.calvafen.mobile.consumer.mobileconfig.menu;

import com.google.b.a.b;

public enum NavMenuItemType {

    @b(a = "menu")
    SUB_MENU,

    @b(a = "deeplink")
    DEEP_LINK,

    UNKNOWN
}
