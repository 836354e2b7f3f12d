package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

/**
 * A full post: gallery photo, searched place, category, description limits; where it shows
 * afterwards.
 */
public class PostExperienceTest extends PostingBase {

    @Test public void postsWithAGalleryPhotoAtAPlaceFoundBySearch() throws Exception {
        String other = member("Olga", "olga@postexperiencetest.example", "secret1").path("userToken").asText();
        // The place is created with category 101; the post's own category comes from the form.
        experience(other, "Blue Bottle Cafe", 101, "Great coffee and a quiet corner to sit and read for hours.");
        long id = logIn("pia@postexperiencetest.example");
        click(R.id.main_tab_add);
        photoFromGallery();
        click("Where was it?");
        search("blue");
        clickRow(find("Blue Bottle Cafe"));
        chooseCategory("Food & Drink", "Cafes");
        // a text set at once past 50 characters turns the bar green; a character typed inside a
        // full text is the one dropped
        type(R.id.txt_experience_description, TEXT);
        assertEquals(0xFF2E9E47, progressColor());
        // TEXT is 56 characters: 3 × 56 = 168, plus 32 more, gives exactly 200.
        String full = TEXT + TEXT + TEXT + TEXT.substring(0, 200 - 3 * TEXT.length());
        type(R.id.txt_experience_description, full);
        EditText description = view(R.id.txt_experience_description);
        // The form is full, so this insert is dropped and the cursor stays at 10.
        description.getText().insert(10, "x");
        assertEquals(full, description.getText().toString());
        assertEquals(10, description.getSelectionStart());
        // Back to a valid length before submitting.
        type(R.id.txt_experience_description, TEXT);
        clickIcon(R.drawable.submit);

        waitForPost(TEXT);
        assertEquals("PROFILE", MainActivity.SELECTED_TAB);
        assertTrue(shows("Blue Bottle Cafe") && shows("Cafes"));
        JsonNode posted = api("GET", "experiences/" + id, null).path("experiences").get(0);
        // A non-zero image id shows the photo was uploaded.
        assertNotEquals(0, posted.path("imageId").asLong());
        // 102 is what the form's Food & Drink / Cafes choice stores, not the place's 101.
        assertEquals(102, posted.path("category").asLong());

        // the lists show it once reloaded: the member opens the app again (pull to refresh never
        // ends under Robolectric, its scroller reposts itself without the clock moving)
        activity.finish();
        startApp();
        waitForPost(TEXT);
        // A fresh start opens on HOME; the post must show there too.
        assertEquals("HOME", MainActivity.SELECTED_TAB);
    }

    /** The colour of the description bar's progress layer. */
    private int progressColor() {
        ProgressBar bar = view(R.id.pb_experience_description);
        Drawable progress = ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
        // Tint or scale wrappers can sit around the shape; unwrap until the GradientDrawable.
        while (progress instanceof DrawableWrapper) {
            progress = ((DrawableWrapper) progress).getDrawable();
        }
        return ((GradientDrawable) progress).getColor().getDefaultColor();
    }
}
