// Stand-in for Crashlytics (com.crashlytics.android), a crash-reporting service. Nothing is sent
// anywhere: logged exceptions, messages and keys are kept in memory for tests to read.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final List<Throwable> exceptions = new ArrayList<>();
    private static final List<String> messages = new ArrayList<>();
    private static final Map<String, String> keys = new LinkedHashMap<>();

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static synchronized void log(String message) {
        messages.add(message);
    }

    public static synchronized void setInt(String key, int value) {
        keys.put(key, Integer.toString(value));
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    /** For tests: logged exceptions, oldest first. */
    public static synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(exceptions);
    }

    /** For tests: logged messages, oldest first. */
    public static synchronized List<String> getLoggedMessages() {
        return new ArrayList<>(messages);
    }

    /** For tests: keys set with setInt and setString. */
    public static synchronized Map<String, String> getKeys() {
        return new LinkedHashMap<>(keys);
    }
}
