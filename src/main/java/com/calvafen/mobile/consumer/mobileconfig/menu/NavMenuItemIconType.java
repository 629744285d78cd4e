package com.calvafen.mobile.consumer.mobileconfig.menu;

import com.google.b.a.b;

public enum NavMenuItemIconType {

    @b(a = "none")
    NONE,

    @b(a = "default")
    DEFAULT,

    @b(a = "custom")
    CUSTOM,

    UNKNOWN
}
