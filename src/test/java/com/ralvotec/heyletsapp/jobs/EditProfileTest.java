/*
 * Checks the My details form in Settings. The form opens with the member's current first name. The
 * test changes the name and bio and submits. It then waits until the logged-in user carries the
 * new name and Settings is shown again. Last, it checks the server copy, checks that the password
 * still works, and checks that the new bio shows on the profile.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.UserProfileMan;

import org.junit.Test;

import java.util.concurrent.Callable;

/** My details in Settings: the sign-up form in edit mode saves the member's changes. */
public class EditProfileTest extends AppTest {

    @Test public void editedDetailsAreSavedAndShown() {
        long id = member("Eddie", "eddie@editprofiletest.example", "secret1").path("memberId").asLong();
        startApp();
        logInAs("eddie@editprofiletest.example", "secret1");
        click("Settings");
        click("My details");
        // The form must open filled with the saved name, which shows it is editing this member
        // rather than signing up a new one.
        assertEquals("Eddie", ((TextView) view(R.id.first_name)).getText().toString());
        type(R.id.first_name, "Edwin");
        type(R.id.bio, "Coffee first, then the world.");
        clickIcon(R.drawable.submit);
        // Waits for two things at once: the in-memory user has the new name, and Settings (which
        // offers "Log out") is back on screen.
        waitUntil("the form to close with the new name", new Callable<Boolean>() {
            @Override public Boolean call() {
                return "Edwin".equals(UserProfileMan.getInstance().getLoggedInUser().getName()) && shows("Log out");
            }
        });
        // Reads the member record back from the server by the id returned at creation, with no
        // token.
        JsonNode saved = api("GET", "V2/members/" + id, null).path("member");
        assertEquals("Edwin", saved.path("name").asText());
        assertEquals("Coffee first, then the world.", saved.path("bio").asText());
        // the password is unchanged
        assertEquals("Valid", api("POST", "authenticate", null, "email", "eddie@editprofiletest.example", "password", "secret1").path("status").asText());

        click("Profile");
        // On failure, the message lists every text on the top screen.
        assertTrue(topTexts().toString(), topTexts().contains("Coffee first, then the world."));
    }
}
