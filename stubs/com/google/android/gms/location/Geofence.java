// Stand-in for Google Play services' Geofence (com.google.android.gms.location): a circular region
// with a request id, built by Geofence.Builder. It keeps what it is given.
package com.google.android.gms.location;

/**
 * A final class in this stub, whereas Play services' Geofence is an interface whose instances only
 * its Builder makes.
 */
public final class Geofence {
    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration;
        private int loiteringDelay;
        private int notificationResponsiveness;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelay = loiteringDelayMs;
            return this;
        }

        public Builder setNotificationResponsiveness(int notificationResponsivenessMs) {
            this.notificationResponsiveness = notificationResponsivenessMs;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Nothing is checked here, so a fence with no request id, region, transition types or
         * expiration still builds. Play services' Builder throws IllegalArgumentException for each
         * of those.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int loiteringDelay;
    private final int notificationResponsiveness;
    private final int transitionTypes;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationDuration = builder.expirationDuration;
        loiteringDelay = builder.loiteringDelay;
        notificationResponsiveness = builder.notificationResponsiveness;
        transitionTypes = builder.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public int getLoiteringDelay() {
        return loiteringDelay;
    }

    public int getNotificationResponsiveness() {
        return notificationResponsiveness;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }
}
