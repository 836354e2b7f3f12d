/*
 * Checks both ways out of a logged-in session from Settings. Logging out must return to the
 * welcome screen with the tab bar gone, no logged-in user and no cached token. Deleting the
 * account must do the same and also block later logins, tried both through the sign-in form and
 * directly against the authenticate endpoint.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.UserProfileMan;

import org.junit.Test;

/** Log out and delete the account from Settings. */
public class LogoutTest extends AppTest {

    @Test public void logOutThenDeleteTheAccount() {
        member("Otto", "otto@logouttest.example", "secret1");
        startApp();
        logInAs("otto@logouttest.example", "secret1");
        click("Settings");
        click("Log out");
        waitFor("Browse as guest");
        assertEquals(View.GONE, activity.findViewById(R.id.main_tab_bar).getVisibility());
        assertNull(UserProfileMan.getInstance().getLoggedInUser());
        // Only the logout path checks the cached token; after deletion the test relies on the
        // failed logins instead.
        assertFalse(UserProfileMan.getInstance().hasCachedUserToken());

        logInAs("otto@logouttest.example", "secret1");
        click("Settings");
        click("Delete account");
        click("Yes, I'm sure");
        waitFor("Browse as guest");
        assertEquals(View.GONE, activity.findViewById(R.id.main_tab_bar).getVisibility());
        assertNull(UserProfileMan.getInstance().getLoggedInUser());

        // the deleted account can no longer log in
        click("Already a member? Sign in");
        type(R.id.email, "otto@logouttest.example");
        type(R.id.password, "secret1");
        clickIcon(R.drawable.submit);
        waitFor("Could not log in.");
        assertNull(UserProfileMan.getInstance().getLoggedInUser());
        // Calling the endpoint directly shows the server itself refuses the deleted account, not
        // just the app's login screen.
        assertEquals("Fail", api("POST", "authenticate", null, "email", "otto@logouttest.example", "password", "secret1").path("status").asText());
    }
}
