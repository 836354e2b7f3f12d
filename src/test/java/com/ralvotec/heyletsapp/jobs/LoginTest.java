package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.UserProfileMan;

import org.junit.Test;

/** Log in with email; forgot password; a wrong password. */
public class LoginTest extends AppTest {

    @Test public void logInWithEmailAndForgotPassword() {
        // Kept to check that the later login is this member.
        long id = member("Lena", "lena@login.example", "secret1").path("memberId").asLong();
        startApp();
        click("Already a member? Sign in");

        // forgot password: an unknown email gets the server's message, a known one the thanks and the dialog closes
        click("Forgot your password?");
        type(R.id.email_forgot, "nobody@login.example");
        clickIcon(R.drawable.submit);
        // An unknown email gets the server's own message, then the dialog stays open for a second
        // try.
        waitFor("Email not found");
        click("OK");
        type(R.id.email_forgot, "lena@login.example");
        clickIcon(R.drawable.submit);
        waitFor("We have sent you an email to reset your password.");
        click("OK");
        // No "Never mind" button means the dialog closed after the thanks.
        assertFalse(shows("Never mind"));

        // a wrong password leaves the welcome screen with the login error
        click("Already a member? Sign in");
        type(R.id.email, "lena@login.example");
        type(R.id.password, "wrong1");
        clickIcon(R.drawable.submit);
        waitFor("Could not log in.");
        click("OK");
        // A failed login must leave no user behind, not just show the error.
        assertNull(UserProfileMan.getInstance().getLoggedInUser());
        assertTrue(shows("Browse as guest"));
        clickIcon(R.drawable.close);

        logInAs("lena@login.example", "secret1");
        // Boxed so both sides compare as Long.
        assertEquals(Long.valueOf(id), UserProfileMan.getLoggedInMemberID());
        assertFalse(shows("Browse as guest"));
    }
}
