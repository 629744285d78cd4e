// Stand-in for Adobe Mobile's Analytics (com.adobe.mobile). Nothing is sent anywhere: tracked
// states and actions are recorded (name and context data) for tests to read.
package com.adobe.mobile;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {
    private static final List<Map.Entry<String, Map<String, Object>>> states = new ArrayList<>();
    private static final List<Map.Entry<String, Map<String, Object>>> actions = new ArrayList<>();

    private Analytics() {}

    public static void trackState(String state, Map<String, Object> contextData) {
        record(states, state, contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        record(actions, action, contextData);
    }

    private static synchronized void record(List<Map.Entry<String, Map<String, Object>>> list, String name,
            Map<String, Object> contextData) {
        Map<String, Object> copy = contextData == null ? new HashMap<String, Object>() : new HashMap<>(contextData);
        list.add(new AbstractMap.SimpleImmutableEntry<>(name, copy));
    }

    /** For tests: tracked states with their context data, oldest first. */
    public static synchronized List<Map.Entry<String, Map<String, Object>>> getTrackedStates() {
        return new ArrayList<>(states);
    }

    /** For tests: tracked actions with their context data, oldest first. */
    public static synchronized List<Map.Entry<String, Map<String, Object>>> getTrackedActions() {
        return new ArrayList<>(actions);
    }

    /** For tests: forgets what was recorded. */
    public static synchronized void clearTracked() {
        states.clear();
        actions.clear();
    }
}
