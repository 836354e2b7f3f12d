/*
 * Edits your own post through the profile's dots menu and checks the result on screen and on the
 * server. The edit form must open with the place name and old description filled in. After
 * submitting, the form must close, the list must show the new text, and the server must return the
 * new description.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

public class EditExperienceTest extends AppTest {

    private static final String OLD = "Nice little park with a pond, benches and old trees around.";
    private static final String NEW = "Nice little park with a pond; the ducks come to you at dusk.";

    @Test public void editingOnesOwnPostChangesItsText() {
        String token = member("Ed", "ed@editexperiencetest.example", "secret1").path("userToken").asText();
        long id = experience(token, "Duck Pond", 109, OLD);
        startApp();
        logInAs("ed@editexperiencetest.example", "secret1");
        openOptionsOnProfile();
        near("\"" + OLD + "\"", R.id.exp_edit).performClick();
        settle();
        waitFor("Edit experience");
        // The form must open already holding the place name and the old description, so the edit
        // starts from the saved post.
        assertTrue(shows("Duck Pond") && shows(OLD));
        type(R.id.txt_experience_description, NEW);
        clickIcon(R.drawable.submit);

        waitFor("\"" + NEW + "\"");
        assertFalse(shows("Edit experience"));
        // Reads the post back from the server by the id returned at creation, to confirm the edit
        // was stored and not only shown.
        assertEquals(NEW, api("GET", "experience/" + id, token).path("description").asText());
    }

    /**
     * Waits for the post on the profile, then opens its dots menu so the edit button can be found
     * near the post's text.
     */
    private void openOptionsOnProfile() {
        click(R.id.main_tab_profile);
        waitFor("\"" + OLD + "\"");
        near("\"" + OLD + "\"", R.id.edit_dots).performClick();
        settle();
    }
}
