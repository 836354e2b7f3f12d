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
}
