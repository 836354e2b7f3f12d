/*
 * Checks that notification preferences survive a save and a reopen. It records the starting alert
 * and mail states, flips the New follower alert and the wishlist mail, and submits. It then
 * compares both the server's stored setting and the toggles shown when the screen opens again.
 * openNotifications waits until the rows are shown and the loading view is hidden, so the states
 * read are loaded ones. A final helper schedules the Thursday reminder and reads the latest alarm
 * from the shadow AlarmManager.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.LocalNotificationCoordinator;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

public class NotificationsTest extends AppTest {

    @Test public void savedPreferencesShowAgainOnReopening() {
        String token = member("Nora", "nora@notificationstest.example", "secret1").path("userToken").asText();
        startApp();
        logInAs("nora@notificationstest.example", "secret1");
        click("Settings");
        openNotifications();
        boolean alert = near("New follower", R.id.alert_icon).isSelected();
        boolean mail = near("New follower", R.id.mail_icon).isSelected();
        // The two mail toggles start equal, so flipping only the wishlist one makes them differ
        // afterwards and shows each row is saved on its own.
        assertEquals(mail, near("Someone wishlisted your experience", R.id.mail_icon).isSelected());
        near("New follower", R.id.alert_icon).performClick();
        settle();
        near("Someone wishlisted your experience", R.id.mail_icon).performClick();
        settle();
        clickIcon(R.drawable.submit);
        waitUntil("the screen to close", new Callable<Boolean>() {
            @Override public Boolean call() {
                return !shows("New follower");
            }
        });
        // With a selected starting icon (alert true), the flip leaves it unselected and the server
        // must read 1; an unselected start expects 0.
        assertEquals(alert ? 1 : 0, api("GET", "members/memberSettings", token).path("pushSettings").path("followerRequestAlert").asInt());

        openNotifications();
        assertEquals(!alert, near("New follower", R.id.alert_icon).isSelected());
        assertEquals(mail, near("New follower", R.id.mail_icon).isSelected());
        assertEquals(!mail, near("Someone wishlisted your experience", R.id.mail_icon).isSelected());

        thursdayFunReminderIsSetForAThursday();
    }

    private void openNotifications() {
        click("Notifications");
        waitUntil("the preferences", new Callable<Boolean>() {
            @Override public Boolean call() {
                return shows("New follower") && !near("New follower", R.id.loading_view).isShown();
            }
        });
    }

    private void thursdayFunReminderIsSetForAThursday() {
        LocalNotificationCoordinator.scheduleThursdayFunReminder();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Taking the maximum from 0 picks the alarm set furthest ahead, which the checks below
        // treat as the reminder.
        long latest = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            latest = Math.max(latest, alarm.getTriggerAtMs());
        }
        // two weeks ahead, later than any other alarm
        LocalDateTime at = new LocalDateTime(latest);
        assertEquals(DateTimeConstants.THURSDAY, at.getDayOfWeek());
        assertEquals(14, at.getHourOfDay());
    }
}
