/*
 * Walks the terms and the feedback options in order. During sign-up, the terms control opens the
 * terms text and the close icon returns to the form. After logging in, Feedback's email option
 * starts a SENDTO mailto intent to the configured address, and its Facebook option starts
 * FacebookActivity for a result. Settings then opens the terms, whose close icon leads back to
 * Settings.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.FacebookActivity;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

/** Feedback from Settings (email or a Facebook share); the terms from sign-up as a dialog and from Settings as a screen. */
public class FeedbackAndTermsTest extends AppTest {

    @Test public void feedbackAndTerms() {
        member("Faye", "faye@feedbacktest.example", "secret1");
        startApp();
        click("Sign up with email");
        click(R.id.terms);
        assertTrue(shows(activity.getString(R.string.terms_and_conditions_text)));
        clickIcon(R.drawable.close);
        assertFalse(shows(activity.getString(R.string.terms_and_conditions_text)));
        assertTrue(shows("I accept the terms and conditions"));
        // Back, followed by settle(), leaves the sign-up form before the email login.
        activity.onBackPressed();
        settle();

        logInAs("faye@feedbacktest.example", "secret1");
        click("Settings");
        click("Feedback");
        click(R.id.feedback_email);
        // getNextStartedActivity pops the intent Robolectric recorded, so each check sees the
        // activity started by the click just before it.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email_address), mail.getDataString());
        click(R.id.feedback_facebook);
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The back icon returns from Feedback to Settings.
        clickIcon(R.drawable.nav_back_button);

        click("Terms and conditions");
        assertTrue(shows(activity.getString(R.string.terms_and_conditions_text)));
        clickIcon(R.drawable.close);
        assertFalse(shows(activity.getString(R.string.terms_and_conditions_text)));
        // Log out is on Settings, so seeing it shows that closing the terms led back there.
        assertTrue(shows("Log out"));
    }
}
