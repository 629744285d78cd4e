/*
 * Holds one lazily created Otto Bus shared by the whole app; register, unregister and post all go
 * through getBus, so whichever is called first creates it.
 */
package com.calvafen.mobile.consumer.bus;

import com.squareup.otto.Bus;

public class BusProvider {

    private static Bus bus;

    public static synchronized Bus getBus() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }

    public static void unregister(final Object object) {
        getBus().unregister(object);
    }

    public static void register(final Object object) {
        getBus().register(object);
    }

    public static void post(final Object object) {
        getBus().post(object);
    }
}
