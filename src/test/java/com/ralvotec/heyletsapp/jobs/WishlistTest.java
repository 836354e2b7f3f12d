/*
 * Bob opens Ann's post, which Cat already likes, and taps the wishlist button twice. The count,
 * the pictures and the button state go from 1 to 2 and back, and the server's first page of
 * wishlisters follows each step. Tapping it on his own post shows a refusal message instead.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

public class WishlistTest extends AppTest {

    @Test public void wishlistThenUnwishlistChangesTheCountAndTheWishlisters() {
        String ann = member("Ann", "ann@wishlisttest.example", "secret1").path("userToken").asText();
        long id = experience(ann, "Tea House", 101, "Jasmine tea all day");
        String cat = member("Cat", "cat@wishlisttest.example", "secret1").path("userToken").asText();
        api("POST", "experiences/" + id + "/like", cat);
        String bob = member("Bob", "bob@wishlisttest.example", "secret1").path("userToken").asText();
        experience(bob, "Corner Bar", 101, "My own bar");
        startApp();
        logInAs("bob@wishlisttest.example", "secret1");
        click("\"Jasmine tea all day\"");
        // Before Bob's tap only Cat counts: the count text is 1, there is one picture, and the
        // button is not selected.
        assertWishlist("1", 1, false);

        details(R.id.wishlist).performClick();
        settle();
        assertWishlist("2", 2, true);
        // Asked without a token; page 0 is the first page of wishlisters.
        assertEquals(2, api("GET", "V2/experiences/" + id + "/wishlisters", null, "page", "0").path("wishlisters").size());

        details(R.id.wishlist).performClick();
        settle();
        assertWishlist("1", 1, false);
        assertEquals(1, api("GET", "V2/experiences/" + id + "/wishlisters", null, "page", "0").path("wishlisters").size());

        // Back returns to the list so his own post can be opened.
        activity.onBackPressed();
        settle();
        click("\"My own bar\"");
        details(R.id.wishlist).performClick();
        settle();
        assertTrue(texts().toString(), shows("You cannot like your own experience."));
    }

    /** The count, the wishlister pictures after the leading heart, and the button state. */
    private void assertWishlist(String count, int wishlisters, boolean selected) {
        assertEquals(count, ((TextView) details(R.id.wishlist_count)).getText().toString());
        // The first child is the heart, so two wishlisters mean three children.
        assertEquals(wishlisters, ((RecyclerView) details(R.id.wishlisterRv)).getChildCount() - 1);
        assertEquals(selected, details(R.id.wishlist).isSelected());
    }
}
