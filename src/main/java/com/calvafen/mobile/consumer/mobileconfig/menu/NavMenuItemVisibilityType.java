package com.calvafen.mobile.consumer.mobileconfig.menu;

import com.google.b.a.b;

/**
 * There is no unknown value; a null visibility reads as ALWAYS through getVisibilityType.
 */
public enum NavMenuItemVisibilityType {

    @b(a = "signedIn")
    SIGNED_IN,

    @b(a = "signedOut")
    SIGNED_OUT,

    @b(a = "always")
    ALWAYS
}
