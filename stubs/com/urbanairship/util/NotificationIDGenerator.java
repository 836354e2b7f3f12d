// Stand-in for the Urban Airship SDK's NotificationIDGenerator: a fresh id per call.
package com.urbanairship.util;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIDGenerator {

    private static final AtomicInteger nextId = new AtomicInteger(1000);

    public static int nextID() {
        return nextId.getAndIncrement();
    }
}
