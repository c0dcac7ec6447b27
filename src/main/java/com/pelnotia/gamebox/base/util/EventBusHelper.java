/*
 * Registers and unregisters subscribers on the default EventBus, checking the current state first
 * so repeated calls are no-ops.
 */
package com.pelnotia.gamebox.base.util;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unused")
public class EventBusHelper {

    public static void register(final Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        // The isRegistered guard stops a second registration of the same subscriber, which
        // EventBus treats as an error.
        if (!eventBus.isRegistered(subscriber)) eventBus.register(subscriber);
    }

    public static void unregister(final Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(subscriber)) eventBus.unregister(subscriber);
    }

}
