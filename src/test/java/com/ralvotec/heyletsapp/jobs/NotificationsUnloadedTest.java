/*
 * Checks that submitting the notification screen before its settings have loaded keeps the stored
 * settings. It first saves one flipped alert so the server holds a known 0. It then points the API
 * URL at an unreachable address only while the screen opens, so the settings load fails, and
 * submits. The stored value must still be 0.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

import java.util.concurrent.Callable;

/** The notification settings screen submitted before the member's settings have loaded. */
public class NotificationsUnloadedTest extends AppTest {

    @Test public void submittingBeforeTheSettingsLoadedKeepsThem() {
        String token = member("Nils", "nils@notificationsunloadedtest.example", "secret1").path("userToken").asText();
        startApp();
        logInAs("nils@notificationsunloadedtest.example", "secret1");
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
        // One flip from the start leaves 0 stored; this is the value the second submit must not
        // change.
        assertEquals(0, api("GET", "members/memberSettings", token).path("pushSettings").path("followerRequestAlert").asInt());

        // no connection while the settings load; the member presses submit anyway
        String server = System.getProperty("heyletsapp.api.url");
        // The URL is swapped only around this click, so the request made on opening fails while
        // the submit below uses the restored server.
        System.setProperty("heyletsapp.api.url", "http://127.0.0.1:1/Api");
        click("Notifications");
        System.setProperty("heyletsapp.api.url", server);
        clickIcon(R.drawable.submit);
        assertEquals(0, api("GET", "members/memberSettings", token).path("pushSettings").path("followerRequestAlert").asInt());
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
