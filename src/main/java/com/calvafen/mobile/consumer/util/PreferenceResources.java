/*
 * Looks up a boolean or a string by key. A value in the private CalvaFenResources preferences file
 * is used first, and the bundled resource ID is the fallback.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.calvafen.mobile.consumer.CalvaFenApplication;

/**
 * Values stored under a key in the "CalvaFenResources" preferences take precedence over the
 * app's bundled resource defaults.
 */
public class PreferenceResources {
    private static Resources appResources() {
        CalvaFenApplication application = CalvaFenApplication.getInstance();
        return application.getResources();
    }

    private static SharedPreferences preferences() {
        return CalvaFenApplication.getInstance().getSharedPreferences("CalvaFenResources", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanOrResource(String key, int defaultId) {
        // contains is checked first, so a stored false or an empty string still overrides the
        // resource.
        if (preferences().contains(key)) {
            return preferences().getBoolean(key, false);
        } else {
            return appResources().getBoolean(defaultId);
        }
    }

    public static String getStringOrResource(String key, int defaultResource) {
        if (preferences().contains(key)) {
            return preferences().getString(key, "");
        } else {
            return appResources().getString(defaultResource);
        }
    }
}
