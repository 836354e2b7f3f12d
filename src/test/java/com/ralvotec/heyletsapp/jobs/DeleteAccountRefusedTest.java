/*
 * Checks that a refused account deletion changes nothing on the device or the server. The member's
 * session is ended on the server behind the app's back, so the app's delete request is refused.
 * The app must then show a toast, keep the tab bar, and keep the member logged in. The account
 * must also still accept the original password.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.UserProfileMan;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Delete account from Settings when the server refuses the deletion. */
public class DeleteAccountRefusedTest extends AppTest {

    @Test public void aRefusedDeletionKeepsTheMemberLoggedIn() {
        member("Olive", "olive@deleteaccountrefusedtest.example", "secret1");
        startApp();
        logInAs("olive@deleteaccountrefusedtest.example", "secret1");
        click("Settings");
        // the server refuses the deletion: the session was ended there meanwhile
        api("PUT", "logout", UserProfileMan.getInstance().getUserToken());
        click("Delete account");
        click("Yes, I'm sure");

        assertEquals("Could not delete your account.", ShadowToast.getTextOfLatestToast());
        // The main tab bar stays visible, which shows the app did not go back to its logged-out
        // screens.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tab_bar).getVisibility());
        assertNotNull(UserProfileMan.getInstance().getLoggedInUser());
        // The server still authenticating the member proves the account was not deleted.
        assertEquals("Valid", api("POST", "authenticate", null, "email", "olive@deleteaccountrefusedtest.example", "password", "secret1").path("status").asText());
    }
}
