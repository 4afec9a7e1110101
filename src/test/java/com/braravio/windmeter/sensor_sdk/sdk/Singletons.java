package com.braravio.windmeter.sensor_sdk.sdk;

import java.lang.reflect.Field;

/**
 * WFSensor and AnemometerInterface keep one instance per process, and Robolectric runs every test in
 * one process: each test starts them anew, as a new app process would.
 */
public final class Singletons {
    public static void reset() throws ReflectiveOperationException {
        clear(WFSensor.class, "wfSensor");
        clear(AnemometerInterface.class, "mInstance");
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
