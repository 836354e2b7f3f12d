/*
 * Checks that editing a post does not change the member's post count on the profile. The test
 * waits for the profile header to read "Posts 1" and opens the post's edit form through its dots
 * menu. It submits a new description, waits for the new text to appear, and checks the count
 * again.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Editing a post leaves the member's post count as it was. */
public class EditExperienceCountTest extends AppTest {

    private static final String OLD = "Nice little park with a pond, benches and old trees around.";
    private static final String NEW = "Nice little park with a pond; the ducks come to you at dusk.";

    @Test public void editingLeavesThePostCountAsItWas() {
        String token = member("Eva", "eva@editexperiencecounttest.example", "secret1").path("userToken").asText();
        experience(token, "Duck Pond", 109, OLD);
        startApp();
        logInAs("eva@editexperiencecounttest.example", "secret1");
        click(R.id.main_tab_profile);
        // The header count loads from the server, so the test polls until it reads exactly "Posts
        // 1" before editing.
        waitUntil("the post count", new Callable<Boolean>() {
            @Override public Boolean call() {
                return posts().equals("Posts 1");
            }
        });
        near("\"" + OLD + "\"", R.id.edit_dots).performClick();
        settle();
        near("\"" + OLD + "\"", R.id.exp_edit).performClick();
        settle();
        waitFor("Edit experience");
        type(R.id.txt_experience_description, NEW);
        // Submits the form through the submit icon, found by its drawable rather than by text.
        clickIcon(R.drawable.submit);

        waitFor("\"" + NEW + "\"");
        // The new text showing up means the edit has gone through, so the count is read only after
        // that.
        assertEquals("Posts 1", posts());
    }

    /** The header's post count on the profile screen. */
    private String posts() {
        // Reads the count from the top screen's header, so it must be called while the profile
        // screen is on top.
        return ((TextView) top().findViewById(R.id.buttonPosts)).getText().toString();
    }
}
