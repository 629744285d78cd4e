/*
 * Static build-mode checks: debug and release read the application's isDebuggable flag as
 * opposites, isLegacyMode always returns false, and isEnabled returns a private flag that starts
 * false.
 */
package com.calvafen.mobile.consumer.account;

import com.calvafen.mobile.consumer.CalvaFenApplication;

public class BuildFlags {

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebugMode() {
        return CalvaFenApplication.isDebuggable;
    }

    public static boolean isReleaseBuild() {
        return !CalvaFenApplication.isDebuggable;
    }

    public static boolean isLegacyMode() {
        return false;
    }
}
