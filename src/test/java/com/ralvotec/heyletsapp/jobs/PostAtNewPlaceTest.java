package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

public class PostAtNewPlaceTest extends PostingBase {

    @Test public void postsAtANewPlaceAddedByTheMember() throws Exception {
        long id = logIn("paul@postatnewplacetest.example");
        click(R.id.main_tab_add);
        photoFromGallery();
        addNewPlace("Tiny Tea Room");
        chooseCategory("Food & Drink", "Cafes");
        type(R.id.txt_experience_description, TEXT);
        clickIcon(R.drawable.submit);

        waitForPost(TEXT);
        assertTrue(shows("Tiny Tea Room"));
        JsonNode place = api("GET", "experiences/" + id, null).path("experiences").get(0).path("place");
        assertEquals("Tiny Tea Room", place.path("name").asText());
        assertEquals("1 Leaf Lane", place.path("address").asText());
    }

    @Test public void aNewPlaceReplacesThePlaceChosenBefore() throws Exception {
        String other = member("Olga", "olga@postatnewplacetest.example", "secret1").path("userToken").asText();
        experience(other, "Blue Door Bakery", 101, "Great coffee and a quiet corner to sit and read for hours.");
        long id = logIn("pete@postatnewplacetest.example");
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
        chooseCategory("Food & Drink", "Cafes");
        type(R.id.txt_experience_description, TEXT);
        clickIcon(R.drawable.submit);

        waitForPost(TEXT);
        JsonNode place = api("GET", "experiences/" + id, null).path("experiences").get(0).path("place");
        assertEquals("Little Leaf Tea House", place.path("name").asText());
    }
}
