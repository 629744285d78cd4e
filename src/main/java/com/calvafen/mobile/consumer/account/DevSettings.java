package com.calvafen.mobile.consumer.account;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

/**
 * Used to change dev staging values in the app
 */

public class DevSettings {
    private static final CalvaFenLogger log = new CalvaFenLogger(DevSettings.class);
    private static final String STAGING_MODE_KEY = "DevSettingsController.stagingMode";
    private static final String MC_TOKEN_KEY = "DevSettingsController.mcToken";

    public static Optional<String> pendingMcToken = Optional.absent();

    private static final DevSettings instance = new DevSettings();

    private DevSettings() {
    }

    public static DevSettings getInstance() {
        return instance;
    }

    public boolean hasMcToken() {
        return getMcToken().isPresent();
    }

    public static boolean isStagingMode() {
        // When the value was never saved or has been removed, staging falls back to
        // BuildFlags.isEnabled().
        return CalvaFenApplication.getDefaultPreferences()
                .getBoolean(STAGING_MODE_KEY, BuildFlags.isEnabled());
    }

    public static Optional<String> getMcToken() {
        return Optional.fromNullable(CalvaFenApplication.getDefaultPreferences().getString(MC_TOKEN_KEY, null));
    }

    public static void saveDevSettings(boolean isStagingMode,
                                       String mcToken) {
        // Only whether a token is set is logged, never its value.
        log.info("Dev mode change: staging is " + isStagingMode + ", token is "
                + (mcToken != null ? "set" : "not set"));
        // putString with a null token removes the key, so getMcToken then returns absent.
        CalvaFenApplication.getDefaultPreferences().edit()
                .putBoolean(STAGING_MODE_KEY, isStagingMode)
                .putString(MC_TOKEN_KEY, mcToken).apply();
    }

    /**
     * Resets dev settings to default values
     */
    public static void resetDevSettings() {
        log.info("Dev mode is reset");
        CalvaFenApplication.getDefaultPreferences().edit()
                .remove(STAGING_MODE_KEY)
                .remove(MC_TOKEN_KEY).apply();
        // After the removal, staging is written back as false, so after a reset it no longer
        // follows the BuildFlags default.
        saveDevSettings(false, null);
    }

    /**
     * The backend the app talks to. A custom URL, while set, replaces the configured backend and
     * search URLs; the reset above leaves it in place.
     */
    public static final class Environment {
        private static final String CUSTOM_URL_KEY = "DevSettingsController.customUrl";

        private Environment() {
        }

        public static boolean isCustomUrlSet() {
            return CalvaFenApplication.getDefaultPreferences().contains(CUSTOM_URL_KEY);
        }

        public static String getCustomUrl() {
            return CalvaFenApplication.getDefaultPreferences().getString(CUSTOM_URL_KEY, null);
        }

        /**
         * Relative API paths are appended to the URL with no separator, so it should end with "/".
         * A null or empty URL removes the setting.
         */
        public static void setCustomUrl(String url) {
            if (url == null || url.isEmpty()) {
                CalvaFenApplication.getDefaultPreferences().edit().remove(CUSTOM_URL_KEY).commit();
            } else {
                CalvaFenApplication.getDefaultPreferences().edit().putString(CUSTOM_URL_KEY, url).commit();
            }
        }
    }
}
