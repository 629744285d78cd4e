package com.calvafen.mobile.consumer.util;

import android.content.Context;

import com.calvafen.mobile.consumer.account.BuildFlags;

/**
 * Facade for error reporting.
 */
public class ErrorReporter {
    private static boolean debugEnabled;

    private static boolean verboseLogging;


    static {
        // Reporting is on only when isReleaseBuild returns true; every method below does nothing
        // otherwise.
        debugEnabled = BuildFlags.isReleaseBuild();
        verboseLogging = BuildFlags.isLegacyMode();
    }

    public static void initCrashReporting(Context applicationContext) {
        if (debugEnabled) {
            io.fabric.sdk.android.Fabric.with(applicationContext, new com.crashlytics.android.Crashlytics());
        }
    }

    public static void log(final String msg) {
        // Same as logInfo.
        logInfo(msg);
    }

    /**
     * Log an exception and a message we can use for debugging.
     * @param ex the exception to report
     * @param message any message we want to save as well.
     */
    public static void logExceptionWithMessage(final Exception ex, String message) {
        // This check runs before the debugEnabled check, so a LoggedException is dropped unless
        // isLegacyMode was true, whatever the build.
        if (ex instanceof CalvaFenLogger.LoggedException
                && !verboseLogging) {
            // If it's already been logged, don't report again if not in verbose mode.
            return;
        }
        if (debugEnabled) {
            // The exception is passed before the message.
            com.crashlytics.android.Crashlytics.logException(ex);
            com.crashlytics.android.Crashlytics.log(message);
        }
    }

    /**
     * Log an exception without context info.
     * @param ex the exception to report
     */
    public static void logException(final Exception ex) {
        if (debugEnabled) {
            com.crashlytics.android.Crashlytics.logException(ex);
        }
    }

    public static void logInfo(final String msg) {
        if (debugEnabled) {
            com.crashlytics.android.Crashlytics.log(msg);
        }
    }

    public static void logCode(final String theClass, final int the_code_value) {
        if (debugEnabled) {
            com.crashlytics.android.Crashlytics.setInt(theClass, the_code_value);
        }
    }

    public static void logTagged(final String tag, final String msg) {
        if (debugEnabled) {
            com.crashlytics.android.Crashlytics.setString(tag, msg);
        }
    }
}
