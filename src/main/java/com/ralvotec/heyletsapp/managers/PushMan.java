/*
 * Singleton wrapper around the Urban Airship push SDK and the backend's push registration. initUA
 * starts the SDK with the Application and must come before checkPushNotification, which reaches
 * the SDK through UAirship.shared(). registerToken posts the SDK channel id with the current user
 * token to the members push-token path. showNotification turns an incoming push into a system
 * notification, using the builder shared with local notifications.
 */
package com.ralvotec.heyletsapp.managers;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.urbanairship.util.NotificationIDGenerator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Push set-up: starts the push SDK, registers the channel with the backend and shows pushes.
 */
public class PushMan {

    private static PushMan instance = null;

    public static PushMan getInstance() {
        if (instance == null) {
            synchronized (PushMan.class) {
                if (instance == null) {
                    instance = new PushMan();
                }
            }
        }
        return instance;
    }

    public void initUA(Application app) {
        UAirship.takeOff(app);
    }

    // Sends the push channel id for the logged-in member; the reply is ignored.
    public void registerToken(final String channelId) {
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair(NetworkMan.NUG_KEY_USER_TOKEN, UserProfileMan.getInstance().getUserToken()));
            add(new BasicNameValuePair("channelId", channelId));
        }};

        NetworkMan.getInstance().executeRequest(NetworkMan.getInstance().getRequest("members/pushToken", paramsList, Request.Method.POST, new Callback() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onError(Throwable error) {
            }
        }));
    }

    public void checkPushNotification() {
        // Turns on user-visible notifications in the SDK's push manager; takeOff must already have
        // run.
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
    }

    // Same look as the local notifications; a tap opens PushHandleActivity with the message.
    public void showNotification(Context context, PushMessage message) {
        // The big-text style shows the whole alert text when the notification is expanded.
        NotificationCompat.Builder builder = LocalNotificationCoordinator.notificationBuilder(context, message.getPushBundle())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getAlert()));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push gets a fresh id from the SDK's generator, so a new notification appears next
        // to earlier ones instead of replacing them.
        notificationManager.notify(NotificationIDGenerator.nextID(), builder.build());
    }
}
