/*
 * Receives push events from the Urban Airship SDK and acts only on background pushes, handing each
 * one to the shared PushMan instance to show a notification. The registration, foreground push and
 * dismiss callbacks do nothing, and the two open callbacks only return false.
 */
package com.ralvotec.heyletsapp.receivers;

import android.content.Context;

import com.ralvotec.heyletsapp.managers.PushMan;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

public class PushNotificationReceiver extends BaseIntentReceiver {
    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {

    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {

    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {

    }

    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {
        PushMan.getInstance().showNotification(context,message);
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        // Both open callbacks return false without acting on the message.
        return false;
    }

    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground) {
        return false;
    }

    @Override
    protected void onNotificationDismissed(Context context, PushMessage message, int notificationId) {

    }
}
