// Stand-in for Tealium (com.tealium.library), a tag-management/analytics service. Nothing is sent
// anywhere: each named instance records the views and events it is asked to track, for tests to
// read.
package com.tealium.library;

import android.app.Application;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Tealium {
    private static final Map<String, Tealium> instances = new ConcurrentHashMap<>();

    private final Config config;
    private final List<Map.Entry<String, Map<String, Object>>> views = new ArrayList<>();
    private final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    private Tealium(Config config) {
        this.config = config;
    }

    public static Tealium createInstance(String instanceName, Config config) {
        Tealium instance = new Tealium(config);
        instances.put(instanceName, instance);
        return instance;
    }

    public static Tealium getInstance(String instanceName) {
        return instances.get(instanceName);
    }

    /**
     * Here a view is only kept in memory, whereas Tealium itself queues tracked data for dispatch
     * to its servers.
     */
    public void trackView(String viewName, Map<String, ?> data) {
        record(views, viewName, data);
    }

    public void trackEvent(String eventName, Map<String, ?> data) {
        record(events, eventName, data);
    }

    private synchronized void record(List<Map.Entry<String, Map<String, Object>>> list, String name, Map<String, ?> data) {
        Map<String, Object> copy = data == null ? new HashMap<String, Object>() : new HashMap<String, Object>(data);
        list.add(new AbstractMap.SimpleImmutableEntry<>(name, copy));
    }

    public Config getConfig() {
        return config;
    }

    /** For tests: tracked views with their data, oldest first. */
    public synchronized List<Map.Entry<String, Map<String, Object>>> getTrackedViews() {
        return new ArrayList<>(views);
    }

    /** For tests: tracked events with their data, oldest first. */
    public synchronized List<Map.Entry<String, Map<String, Object>>> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    public static final class Config {
        private final String accountName;
        private final String profileName;
        private final String environmentName;

        private Config(String accountName, String profileName, String environmentName) {
            this.accountName = accountName;
            this.profileName = profileName;
            this.environmentName = environmentName;
        }

        /**
         * The application argument is ignored here, whereas Tealium's own Config uses it to reach
         * the app's context.
         */
        public static Config create(Application application, String accountName, String profileName,
                String environmentName) {
            return new Config(accountName, profileName, environmentName);
        }

        public String getAccountName() {
            return accountName;
        }

        public String getProfileName() {
            return profileName;
        }

        public String getEnvironmentName() {
            return environmentName;
        }
    }
}
