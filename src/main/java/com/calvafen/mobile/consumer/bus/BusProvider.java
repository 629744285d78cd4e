package com.calvafen.mobile.consumer.bus;

import com.c.a.b;

public class BusProvider {

    private static b bus;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized b getBus() {
        if (bus == null) {
            bus = new b();
        }
        return bus;
    }

    public static void unregister(final Object object) {
        getBus().c(object);
    }

    public static void register(final Object object) {
        getBus().a(object);
    }

    public static void post(final Object object) {
        getBus().b(object);
    }
}
