/*
 * Checks a start from a stored session. After a login, the server renames the member and ends the
 * token. A freshly built MainActivity must then show the tabs at once, without the "Browse as
 * guest" option. The test waits until the app has reloaded the member under the new name and holds
 * a different token, confirms the server accepts that token, and finds the full new name on the
 * profile.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLMember;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** A start with a cached user token: the tabs at once, the member and token refreshed from the server. */
public class StartTest extends AppTest {

    @Test public void aCachedTokenStartsOnTheTabs() {
        JsonNode reply = member("Cara", "cara@starttest.example", "secret1");
        startApp();
        logInAs("cara@starttest.example", "secret1");
        // The token from this login is kept to compare with the one the app holds after the
        // restart.
        final String token = UserProfileMan.getInstance().getUserToken();

        // meanwhile the name changes on the server and the token expires there
        api("POST", "administration/members/edit", token, "memberId", reply.path("memberId").asText(), "firstName", "Carla",
                "lastName", "Tester", "email", "cara@starttest.example", "birthDate", "1990-01-01", "gender", "2");
        // Ending the server session leaves the cached token stale, so a different token later
        // means the app renewed it.
        api("PUT", "logout", token);

        // Replaces the test's activity field, so the checks that follow read the newly started
        // screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tab_bar).getVisibility());
        assertFalse(shows("Browse as guest"));
        waitUntil("the member refreshed with a new token", new Callable<Boolean>() {
            @Override public Boolean call() {
                HLMember user = UserProfileMan.getInstance().getLoggedInUser();
                return user != null && "Carla".equals(user.getName()) && !token.equals(UserProfileMan.getInstance().getUserToken());
            }
        });
        settle();
        String renewed = UserProfileMan.getInstance().getUserToken();
        // The server's check for this member, made with the renewed token, must answer with that
        // same token.
        assertEquals(renewed, api("PUT", "V2/check/" + reply.path("memberId").asText(), renewed).path("usertoken").asText());
        click("Profile");
        assertTrue(shows("Carla Tester"));
    }
}
