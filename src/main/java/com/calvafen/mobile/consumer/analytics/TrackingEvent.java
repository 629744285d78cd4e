/*
 * Bundles an EventType and an AnalyticsEvent with an optional label. withLabel changes the
 * instance in place and returns it for chaining, so every holder of a shared event sees the new
 * label.
 */
package com.calvafen.mobile.consumer.analytics;

/**
 * Category and event are fixed at construction. The values slot is only ever set here, so
 * getValues always returns what Optional.absent() produced.
 */
public class TrackingEvent {
    private final EventType category;
    private final AnalyticsEvent event;
    private com.google.common.base.Optional<String> labels;
    private com.google.common.base.Optional<Integer> values;

    public TrackingEvent(EventType category, AnalyticsEvent event) {
        // Both slots start absent, so neither getter ever returns null.
        this.labels = com.google.common.base.Optional.absent();
        this.values = com.google.common.base.Optional.absent();
        this.category =category;
        this.event = event;
    }

    public TrackingEvent(EventType category, AnalyticsEvent event, String label) {
        this(category,event);
        this.withLabel(label);
    }

    public TrackingEvent withLabel(String label) {
        // fromNullable maps null to absent, so withLabel(null) clears any earlier label instead of
        // storing null.
        this.labels = com.google.common.base.Optional.fromNullable(label);
        return this;
    }

    public EventType getCategory() {
        return category;
    }

    public AnalyticsEvent getEvent() {
        return event;
    }

    public com.google.common.base.Optional<String> getLabels() {
        return labels;
    }

    public com.google.common.base.Optional<Integer> getValues() {
        return values;
    }
}
