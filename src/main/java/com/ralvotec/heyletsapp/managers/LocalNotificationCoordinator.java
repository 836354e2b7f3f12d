/*
 * Schedules one-off local reminders with AlarmManager and shows them as system notifications when
 * the alarms fire. Each schedule method wraps an Intent for LocalNotificationPublisher in a
 * broadcast PendingIntent and sets an RTC_WAKEUP alarm. When an alarm fires, the receiver reads
 * the LOCAL_NOTIFICATION_TYPE extra and calls the matching show method. Each show method fills a
 * Bundle with an "hldata" JSON string, passes it to notificationBuilder, adds big-text styling and
 * posts the result. The type strings written by the schedule methods must exactly match those
 * compared in onReceive, or the alarm fires and nothing is shown.
 */
package com.ralvotec.heyletsapp.managers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.activities.PushHandleActivity;
import com.ralvotec.heyletsapp.fragments.NotificationsFragment;
import com.ralvotec.heyletsapp.util.Constants;
import com.noveogroup.android.log.Log;
import com.urbanairship.push.PushMessage;
import com.urbanairship.util.NotificationIDGenerator;

import java.util.Random;

import org.joda.time.LocalDateTime;

public class LocalNotificationCoordinator implements Constants {
    /**
     * Request codes for the broadcast PendingIntents, one per reminder type. The code and target
     * class stay the same for a type, so a second schedule call yields the same PendingIntent.
     * AlarmManager.set then replaces the pending alarm instead of adding a second one.
     */
    static final int kAlarmIdThursdayFun = 10;
    static final int kAlarmIdNewRecommendation = 11;
    static final int kAlarmIdFindExperts = 12;


    /**
     * Resolves the service from the application-wide context returned by MainApplication, so
     * callers need not supply a Context.
     */
    private static NotificationManager getNotificationManager() {
        Context context = MainApplication.getContext();
        assert context != null;
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shared setup for every notification: the app name as title, the launcher icon as both small
     * and large icon, an orange light blinking 400 ms on and 4000 ms off, the default sound, and
     * auto-cancel on tap. Tapping opens PushHandleActivity with the bundle wrapped as a
     * PushMessage under "PUSH_MESSAGE", so local reminders take the same handling path as remote
     * pushes.
     */
    static NotificationCompat.Builder notificationBuilder(Context context, Bundle pushBundle) {

        Intent handledPushIntent = new Intent(context, PushHandleActivity.class);
        handledPushIntent.putExtra("PUSH_MESSAGE", new PushMessage(pushBundle));

        return new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setLights(context.getResources().getColor(R.color.main_orange), 400, 4000)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(PendingIntent.getActivity(context, new Random().nextInt(), handledPushIntent, 0))
                .setAutoCancel(true);
    }

    /**
     * Fires the new-recommendations alert 3 seconds from now. kSecondsSinceNow * 1000L adds 3000
     * ms to the wall-clock time, which matches the RTC_WAKEUP time base.
     */
    public static void scheduleNewRecommendationsAlert() {
        final int kSecondsSinceNow = 3;

        Intent notifyIntent = new Intent(MainApplication.getContext(), LocalNotificationPublisher.class);
        notifyIntent.putExtra("LOCAL_NOTIFICATION_TYPE", "NEW_RECOMMENDATIONS_ALERT");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainApplication.getContext(), kAlarmIdNewRecommendation, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long startTime = System.currentTimeMillis() + kSecondsSinceNow * 1000L;

        AlarmManager alarmManager = (AlarmManager) MainApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
    }

    private static void showNewRecommendationsAlert() {
        Context context = MainApplication.getContext();
        Bundle pushBundle = new Bundle();
        // This payload reaches PushHandleActivity only when the user taps the notification.
        pushBundle.putString("hldata", "{\"note_id\":\"NT_NewRecommendations\",\"list_type\":\"2\"}");
        NotificationCompat.Builder builder = notificationBuilder(context, pushBundle);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.notification_new_recommendations));
        builder.setStyle(bigStyle);
        
        // Each posted notification gets a fresh id from NotificationIDGenerator, so it appears
        // beside earlier ones instead of replacing them.
        int intentId = NotificationIDGenerator.nextID();
        getNotificationManager().notify(intentId, builder.build());
    }

    /**
     * Fires the find-experts alert 1 hour 5 minutes after now. For example, scheduling at 10:20
     * fires at 11:25 local time, since toDateTime converts using the default time zone.
     */
    public static void scheduleFindExpertsAlert() {
        final int kNoOfHours = 1;

        LocalDateTime notificationTime = new LocalDateTime()
                .plusHours(kNoOfHours)
                .plusMinutes(5);

        Intent notifyIntent = new Intent(MainApplication.getContext(), LocalNotificationPublisher.class);
        notifyIntent.putExtra("LOCAL_NOTIFICATION_TYPE", "FIND_EXPERTS_ALERT");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainApplication.getContext(), kAlarmIdFindExperts, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long startTime = notificationTime.toDateTime().getMillis();

        AlarmManager alarmManager = (AlarmManager) MainApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
    }

    private static void showFindExpertsAlert() {
        Context context = MainApplication.getContext();
        Bundle pushBundle = new Bundle();
        pushBundle.putString("hldata", "{\"note_id\":\"NT_FollowExperts\"}");
        NotificationCompat.Builder builder = notificationBuilder(context, pushBundle);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.notification_find_experts));
        builder.setStyle(bigStyle);

        int intentId = NotificationIDGenerator.nextID();
        getNotificationManager().notify(intentId, builder.build());
    }

    public static void scheduleThursdayFunReminder() {
        // Returns without scheduling when the logged-in user's preferences forbid this
        // notification type. Any alarm set earlier is left in place.
        if (!NotificationsFragment.LocalNotificationsPreferences.userCanSendLocalNotificationOfType(UserProfileMan.getInstance().getLoggedInUser(), NotificationsFragment.LocalNotificationTypes.HLThursdayFunNotification)) {
            Log.d("Ignoring thursdayFunNotification because user disabled this type of notifications");
            return;
        }

        final int kNoOfWeeks = 2;
        final int kWeekDay = 4;
        final int kTimeHour = 14;

        // Two weeks ahead, then moved to Thursday (ISO day 4) within that week, then to hour 14.
        // Minutes and seconds are kept from the current time. For example, scheduling on a Monday
        // at 09:30 gives the Thursday about 2.5 weeks later at 14:30.
        LocalDateTime notificationTime = new LocalDateTime()
                .plusWeeks(kNoOfWeeks)
                .withDayOfWeek(kWeekDay)
                .withHourOfDay(kTimeHour);

        Intent notifyIntent = new Intent(MainApplication.getContext(), LocalNotificationPublisher.class);
        notifyIntent.putExtra("LOCAL_NOTIFICATION_TYPE", "THURSDAY_FUN_NOTIFICATION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainApplication.getContext(), kAlarmIdThursdayFun, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long startTime = notificationTime.toDateTime().getMillis();

        AlarmManager alarmManager = (AlarmManager) MainApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
    }

    /**
     * The text and the list_type in hldata depend on the login state at the moment the alarm
     * fires, not when it was scheduled.
     */
    private static void showThursdayFunNotification() {
        Context context = MainApplication.getContext();
        Bundle pushBundle = new Bundle();
        String message;
        if (UserProfileMan.getInstance().isUserLoggedIn()) {
            message = context.getString(R.string.notification_thursday_fun_logged_in);
            pushBundle.putString("hldata", "{\"note_id\":\"NT_ThursdayFun\",\"list_type\":\"2\"}");
        } else {
            message = context.getString(R.string.notification_thursday_fun_logged_out);
            pushBundle.putString("hldata", "{\"note_id\":\"NT_ThursdayFun\",\"list_type\":\"0\"}");
        }
        NotificationCompat.Builder builder = notificationBuilder(context, pushBundle);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                .bigText(message);
        builder.setStyle(bigStyle);

        int intentId = NotificationIDGenerator.nextID();
        getNotificationManager().notify(intentId, builder.build());
    }


    /**
     * Receives every alarm set above and dispatches on LOCAL_NOTIFICATION_TYPE. A value that
     * matches none of the three strings shows nothing.
     */
    public static class LocalNotificationPublisher extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String localNotificationType = bundle.getString("LOCAL_NOTIFICATION_TYPE");

            if (localNotificationType.equals("THURSDAY_FUN_NOTIFICATION")) {
                showThursdayFunNotification();
            } else if (localNotificationType.equals("FIND_EXPERTS_ALERT")) {
                showFindExpertsAlert();
            } else if (localNotificationType.equals("NEW_RECOMMENDATIONS_ALERT")) {
                showNewRecommendationsAlert();
            }
        }
    }
}
