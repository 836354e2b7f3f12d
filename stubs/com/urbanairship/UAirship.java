// Stand-in for the Urban Airship SDK's UAirship: no server, the channel id is made on the device.
package com.urbanairship;

import android.app.Application;
import android.content.Intent;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sharedAirship;

    private final PushManager pushManager;

    private UAirship(Application application) {
        pushManager = new PushManager(application);
    }

    public static void takeOff(Application application) {
        sharedAirship = new UAirship(application);
        Intent intent = new Intent(PushManager.ACTION_CHANNEL_UPDATED)
                .setPackage(application.getPackageName())
                .putExtra(PushManager.EXTRA_CHANNEL_ID, sharedAirship.pushManager.getChannelId());
        application.sendBroadcast(intent);
    }

    public static UAirship shared() {
        return sharedAirship;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
