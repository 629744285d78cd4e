/*
 * Wraps android.util.Log under a per-class tag and also reports warnings, errors and fatal
 * messages to ErrorReporter. The static debug flag is read from BuildFlags and gates printing to
 * Log at every level. debug and info print only when the application's isDebuggable is also true,
 * and they never report anything. warn, error and fatal send to ErrorReporter even when debug is
 * false, each message prefixed by formatMessage with its level and tag. describeIntent is a static
 * helper that renders an Intent's action and its nested extras as text.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.BuildFlags;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class CalvaFenLogger {
    /**
     * Read once when the class is initialised, so later changes in what BuildFlags reports are not
     * seen.
     */
    private static final boolean debug = BuildFlags.isDebugMode();

    private final String tag;

    public CalvaFenLogger(String className) {
        // The "CalvaFen_" prefix groups all of the app's log tags.
        tag = "CalvaFen_" + className;
    }

    public CalvaFenLogger(Class<?> clazz) {
        this(clazz.getSimpleName());
    }

    public void debug(String message) {
        // Both the application's flag and the build flag must be true, and
        // CalvaFenApplication.getInstance() is dereferenced on every call.
        boolean debuggable = CalvaFenApplication.getInstance().isDebuggable;
        if (debuggable && debug) {
            Log.d(tag, message);
        }
    }

    public void debug(String message, Exception ex) {
        boolean debuggable = CalvaFenApplication.getInstance().isDebuggable;
        if (debuggable && debug) {
            Log.d(tag, message, ex);
        }
    }

    public void info(String message) {
        boolean debuggable = CalvaFenApplication.getInstance().isDebuggable;
        if (debuggable && debug) {
            Log.i(tag, message);
        }
    }

    public void info(String message, Exception ex) {
        boolean debuggable = CalvaFenApplication.getInstance().isDebuggable;
        if (debuggable && debug) {
            Log.i(tag, message, ex);
        }
    }

    public void warn(String message) {
        if (debug) {
            Log.w(tag, message);
        }
        // Sits outside the debug check, so warnings reach ErrorReporter as info entries in every
        // build.
        ErrorReporter.logInfo(formatMessage("W", message));
    }

    public void warn(String message, Exception ex) {
        if (debug) {
            Log.w(tag, message, ex);
        }
        ErrorReporter.logInfo(formatMessage("W", message));
    }

    @SuppressWarnings("unused")
    public void trace(String message) {
    }

    public void error(String message) {
        // Appends the stack at this call, captured through a RuntimeException that is never
        // thrown, so a message-only error still shows where it was logged.
        message = String.format("%s\n  Stack: %s", message, currentStackTrace());
        if (debug) {
            Log.e(tag, message);
        }
        // LoggedException gives ErrorReporter an exception object to report when the caller had
        // none.
        ErrorReporter.logExceptionWithMessage(new LoggedException(message), formatMessage("E", message));
    }

    public void error(String message, Exception ex) {
        // TODO: does Log.e always have the stack trace?
        if (debug) {
            Log.e(tag, message, ex);
        }
        ErrorReporter.logExceptionWithMessage(ex, formatMessage("E", message));
    }

    public void logJsonError(JSONObject object, JSONException e) {
        // Goes through error(String), so the report also carries the current stack trace.
        error("Problem parsing json: " + e);
    }

    public void fatal(String message) {
        if (debug) {
            Log.wtf(tag, message);
        }
        ErrorReporter.logExceptionWithMessage(new LoggedException(message), formatMessage("WTF", message));
    }

    public void fatal(String message, Exception ex) {
        if (debug) {
            Log.wtf(tag, message, ex);
        }
        ErrorReporter.logExceptionWithMessage(ex, formatMessage("WTF", message));
    }

    public void fatal(Exception ex) {
        if (debug) {
            Log.wtf(tag, "What a Terrible Failure", ex);
        }
        // Unlike the other overloads, only the exception reaches ErrorReporter, with no formatted
        // message or tag.
        ErrorReporter.logException(ex);
    }

    public static String describeIntent(Intent intent) {
        // Example: action A with one String extra k=v gives intent{A}[, a newline, two tabs, "k:v
        // (java.lang.String),", a newline, one tab and ]. A null intent gives null, and an intent
        // without extras ends in [null].
        return (intent == null ? "null" : "intent") + describeAction(intent) + describeExtras(intent);
    }

    private static String describeExtras(Intent intent) {
        if (intent == null) {
            return "";
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return "[null]";
        }

        return describeBundle(intent.getExtras(), 1);
    }

    /**
     * Nested bundles recurse with depth + 1, so a level's entries are indented by depth + 1 tabs
     * and its closing bracket by depth tabs; a null value prints null as both value and type.
     */
    private static String describeBundle(Bundle bundle, int depth) {
        Object value;
        String valueString, type;

        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (String key : bundle.keySet()) {
            value = bundle.get(key);
            if (value == null) {
                valueString = type = "null";
            } else if (value instanceof Bundle) {
                valueString = describeBundle((Bundle) value, depth + 1);
                type = value.getClass().getName();
            } else {
                valueString = value.toString();
                type = value.getClass().getName();
            }

            builder.append('\n');
            for (int i = 0; i < depth + 1; i++) {
                builder.append('\t');
            }
            builder.append(String.format("%s:%s (%s),", key, valueString, type));
        }

        builder.append('\n');
        for (int i = 0; i < depth; i++) {
            builder.append('\t');
        }
        builder.append("]");

        return builder.toString();
    }

    private static String describeAction(Intent intent) {
        return intent == null ? "" : intent.getAction() == null ? "{null}" : "{" + intent.getAction() + "}";
    }

    /**
     * For example, "W" and "x" in a logger for Foo give "W [CalvaFen_Foo]: x".
     */
    private String formatMessage(String type, String message) {
        return type + " [" + tag + "]: " + message;
    }

    private static String stackTraceToString(Exception ex) {
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    private static String currentStackTrace() {
        return stackTraceToString(new RuntimeException("Exception for stack trace only"));
    }

    public static class LoggedException extends RuntimeException {
        public LoggedException(String message) {
            super(message);
        }
    }
}
