package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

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

    @Test public void submittingBeforeTheSettingsLoadedKeepsThem() {
        String token = member("Nils", "nils@notificationstest.example", "secret1").path("userToken").asText();
        startApp();
        logInAs("nils@notificationstest.example", "secret1");
        click("Settings");
        openNotifications();
        near("New follower", R.id.alert_icon).performClick();
        settle();
        clickIcon(R.drawable.submit);
        waitUntil("the screen to close", new Callable<Boolean>() {
            @Override public Boolean call() {
                return !shows("New follower");
            }
        });
        assertEquals(0, api("GET", "members/memberSettings", token).path("pushSettings").path("followerRequestAlert").asInt());

        // no connection while the settings load; the member presses submit anyway
        String server = System.getProperty("heyletsapp.api.url");
        System.setProperty("heyletsapp.api.url", "http://127.0.0.1:1/Api");
        click("Notifications");
        System.setProperty("heyletsapp.api.url", server);
        clickIcon(R.drawable.submit);
        assertEquals(0, api("GET", "members/memberSettings", token).path("pushSettings").path("followerRequestAlert").asInt());
    }

    @Test public void closingBeforeTheSettingsArriveIsFine() {
        member("Nell", "nell@notificationstest.example", "secret1");
        startApp();
        logInAs("nell@notificationstest.example", "secret1");
        click("Settings");
        // opened and closed at once, before the server's reply is handled
        View option = find("Notifications");
        while (!option.isClickable()) {
            option = (View) option.getParent();
        }
        option.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        click("Notifications");
        waitUntil("the preferences", new Callable<Boolean>() {
            @Override public Boolean call() {
                return shows("New follower") && !near("New follower", R.id.loading_view).isShown();
            }
        });
    }
}
