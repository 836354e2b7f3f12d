package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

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
        assertEquals(alert ? 1 : 0, api("GET", "members/memberSettings", token).path("pushSettings").path("followerRequestAlert").asInt());

        openNotifications();
        assertEquals(!alert, near("New follower", R.id.alert_icon).isSelected());
        assertEquals(mail, near("New follower", R.id.mail_icon).isSelected());
        assertEquals(!mail, near("Someone wishlisted your experience", R.id.mail_icon).isSelected());
    }

    private void openNotifications() {
        click("Notifications");
        waitUntil("the preferences", new Callable<Boolean>() {
            @Override public Boolean call() {
                return shows("New follower") && !near("New follower", R.id.loading_view).isShown();
            }
        });
    }
}
