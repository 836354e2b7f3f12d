/*
 * Checks what a guest can do before logging in: open a post author's profile, open a comment's
 * action menu, and like a post. The like is refused with a sign-up prompt, and nothing reaches the
 * server. Signing in from that prompt as an existing member then completes the like. The server
 * reports it as wishlisted for that member, and the list row shows it selected with a count of 1.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class GuestTest extends AppTest {

    @Test public void guestLikeAsksToLogInThenGoesThrough() {
        String author = member("Gina", "gina@guesttest.example", "secret1").path("userToken").asText();
        long exp = experience(author, "Guest Cafe", 101, "Flat white");
        // One comment gives the detail screen a comment row with an action button.
        api("POST", "comments/addCommentToExperience/" + exp, author, "cBody", "Ask for oat milk");
        member("Gus", "gus@guesttest.example", "secret2");
        startApp();
        click("Browse as guest");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tab_bar).getVisibility());
        waitFor("Guest Cafe");

        // the author of a post, tapped on the author's profile
        click("Gina");
        // The author's posts load after the tap, so the test waits for the post's name on the
        // screen on top.
        waitUntil("Gina's posts", new Callable<Boolean>() {
            @Override public Boolean call() {
                return topTexts().contains("Guest Cafe");
            }
        });
        // Tapping the name on the author's screen opens the profile, which shows a Posts section.
        top().findViewById(R.id.member_name).performClick();
        settle();
        assertTrue(topTexts().toString(), topTexts().contains("Posts"));
        activity.onBackPressed();
        settle();

        // the actions of a comment
        click("\"Flat white\"");
        ((ListView) activity.findViewById(R.id.comments_list)).setSelection(1);
        settle();
        near("Ask for oat milk", R.id.buttonCommentAction).performClick();
        settle();
        // A guest still gets the comment's action menu, with Report among its options.
        assertTrue(texts().toString(), shows("Report"));
        click("Cancel");
        activity.onBackPressed();
        settle();

        near("Guest Cafe", R.id.wishlist).performClick();
        settle();
        assertTrue(shows("Sign up to like experiences."));
        // likeCount stays 0 because the guest's tap sent no like.
        assertEquals(0, api("GET", "experience/" + exp, author).path("likeCount").asInt());

        click("Already a member? Sign in");
        type(R.id.email, "gus@guesttest.example");
        type(R.id.password, "secret2");
        // Signing in from the prompt is expected to carry out the pending like.
        clickIcon(R.drawable.submit);
        settle();
        assertFalse(shows("Sign up to like experiences."));
        String gus = api("POST", "authenticate", null, "email", "gus@guesttest.example", "password", "secret2").path("userToken").asText();
        // The like is checked from Gus's side, using his own token.
        assertTrue(api("GET", "experience/" + exp, gus).path("userHasWishlisted").asBoolean());
        assertTrue(near("Guest Cafe", R.id.wishlist).isSelected());
        assertEquals("1", this.<android.widget.TextView>near("Guest Cafe", R.id.wishlist_count).getText().toString());
    }
}
