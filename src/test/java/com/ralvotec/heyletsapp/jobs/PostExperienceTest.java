package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PostExperienceTest extends PostingBase {

    @Test public void postsWithAGalleryPhotoAtAPlaceFoundBySearch() throws Exception {
        String other = member("Olga", "olga@postexperiencetest.example", "secret1").path("userToken").asText();
        experience(other, "Blue Bottle Cafe", 101, "Great coffee and a quiet corner to sit and read for hours.");
        long id = logIn("pia@postexperiencetest.example");
        click(R.id.main_tab_add);
        photoFromGallery();
        click("Where was it?");
        search("blue");
        clickRow("Blue Bottle Cafe");
        chooseCategory("Food & Drink", "Cafes");
        type(R.id.txt_experience_description, TEXT);
        clickIcon(R.drawable.submit);

        waitForPost(TEXT);
        assertEquals("PROFILE", MainActivity.SELECTED_TAB);
        assertTrue(shows("Blue Bottle Cafe") && shows("Cafes"));
        JsonNode posted = api("GET", "experiences/" + id, null).path("experiences").get(0);
        assertNotEquals(0, posted.path("imageId").asLong());
        assertEquals(102, posted.path("category").asLong());

        click(R.id.main_tab_home);
        ((PtrFrameLayout) view(R.id.pull_to_refresh_frame)).autoRefresh();
        waitForPost(TEXT);
    }
}
