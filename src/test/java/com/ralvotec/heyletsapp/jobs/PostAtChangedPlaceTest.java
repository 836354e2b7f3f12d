/*
 * Checks that a member who first picks a place found by search, then adds a new place from the
 * place button, gets the post saved at the new place. Another member's post creates the searchable
 * place. The new place is added with its address and category, and the server's record of the
 * member's experience must name the new place.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

/** A member picks a known place, then adds a new place instead. */
public class PostAtChangedPlaceTest extends PostingBase {

    @Test public void aNewPlaceReplacesThePlaceChosenBefore() throws Exception {
        String other = member("Olga", "olga@postatchangedplacetest.example", "secret1").path("userToken").asText();
        experience(other, "Blue Door Bakery", 101, "Great coffee and a quiet corner to sit and read for hours.");
        long id = logIn("pete@postatchangedplacetest.example");
        click(R.id.main_tab_add);
        photoFromGallery();
        click("Where was it?");
        search("blue door");
        clickRow(find("Blue Door Bakery"));
        // the member changes their mind and adds the place instead
        click(R.id.placeButton);
        search("Little Leaf Tea House");
        click("Can't find it? Add a new place");
        type(R.id.place_address, "1 Leaf Lane");
        chooseCategory("Food & Drink", "Cafes");
        clickIcon(R.drawable.submit);
        assertTrue(shows("Little Leaf Tea House"));
        // This second pick is the post's own category; the one above belonged to the new-place
        // form.
        chooseCategory("Food & Drink", "Cafes");
        type(R.id.txt_experience_description, TEXT);
        clickIcon(R.drawable.submit);

        waitForPost(TEXT);
        // get(0) reads the member's only experience, since this member posts once.
        JsonNode place = api("GET", "experiences/" + id, null).path("experiences").get(0).path("place");
        assertEquals("Little Leaf Tea House", place.path("name").asText());
    }
}
