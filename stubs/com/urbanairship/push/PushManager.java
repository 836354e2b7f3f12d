// Stand-in for the Urban Airship SDK's PushManager: a channel id made once on the device and kept in SharedPreferences.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";

    public static final String EXTRA_PUSH_MESSAGE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_FOREGROUND = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_FOREGROUND";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";

    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_USER_NOTIFICATIONS_ENABLED = "user_notifications_enabled";

    private final SharedPreferences preferences;

    public PushManager(Context context) {
        preferences = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
        if (preferences.getString(KEY_CHANNEL_ID, null) == null) {
            preferences.edit().putString(KEY_CHANNEL_ID, UUID.randomUUID().toString()).apply();
        }
    }

    public String getChannelId() {
        return preferences.getString(KEY_CHANNEL_ID, null);
    }

    /**
     * Only stores the flag, and nothing in this stub reads it, whereas the SDK's setter also
     * updates the channel registration.
     */
    public void setUserNotificationsEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_USER_NOTIFICATIONS_ENABLED, enabled).apply();
    }
}
