/*
 * Checks the post form's requirements in order. With the camera skipped, it submits again after
 * adding each missing piece in turn: a place, a category, a photo and a 49-character description.
 * It expects each refusal message in turn, while a missing photo is offered through a dialog
 * instead. The server must hold no experience for the member at the end.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;

import com.ralvotec.heyletsapp.R;

import org.junit.Test;

public class PostRefusalsTest extends PostingBase {

    @Test public void refusesAPostMissingAPlaceCategoryPhotoOrDescription() throws Exception {
        long id = logIn("pat@postrefusalstest.example");
        click(R.id.main_tab_add);
        finishCamera(newCamera(), "Skip");
        clickIcon(R.drawable.submit);
        refused("Please give your experience a place.");

        addNewPlace("Corner Shop");
        clickIcon(R.drawable.submit);
        refused("Please choose a category for your experience.");

        chooseCategory("Shopping", "Markets");
        clickIcon(R.drawable.submit);
        waitFor("Your experience has no photo.");
        click("Add a photo");
        photoFromGallery();
        clickIcon(R.drawable.submit);
        refused("Please add a description to your experience.");

        // 49 characters is one short of the 50-character minimum named in the message.
        type(R.id.txt_experience_description, TEXT.substring(0, 49));
        clickIcon(R.drawable.submit);
        refused("The description needs at least 50 characters.");
        assertEquals(0, api("GET", "experiences/" + id, null).path("experiences").size());
    }
}
