package com.calvafen.mobile.consumer.analytics;

/**
 * Category and event are fixed at construction. The values slot is only ever set here, so
 * getValues always returns what h.e() produced.
 */
public class TrackingEvent {
    private final EventType category;
    private final AnalyticsEvent event;
    private com.google.a.a.h<String> labels;
    private com.google.a.a.h<Integer> values;

    public TrackingEvent(EventType category, AnalyticsEvent event) {
        this.labels = com.google.a.a.h.e();
        this.values = com.google.a.a.h.e();
        this.category =category;
        this.event = event;
    }

    public TrackingEvent(EventType category, AnalyticsEvent event, String label) {
        this(category,event);
        this.withLabel(label);
    }

    /**
     * Replaces any earlier label instead of adding to it, despite the plural field name. Returns
     * this so calls can be chained.
     */
    public TrackingEvent withLabel(String label) {
        this.labels = com.google.a.a.h.c(label);
        return this;
    }

    public EventType getCategory() {
        return category;
    }

    public AnalyticsEvent getEvent() {
        return event;
    }

    public com.google.a.a.h<String> getLabels() {
        return labels;
    }

    public com.google.a.a.h<Integer> getValues() {
        return values;
    }
}
