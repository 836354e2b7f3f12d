/*
 * Checks another member's profile and the member's own profile, seen by the third member. Each
 * member posts one experience and likes given posts, so the first member's profile shows one post
 * and one wishlisted post. The viewer opens that profile, switches to its wishlist page, then
 * opens his own profile, where no Follow button may appear.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ProfileTest extends AppTest {

    /** Users tap the screen, so the window is in touch mode (ListView keeps no selection there). */
    @Before public void touchMode() {
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    }

    @Test public void memberProfileShowsPostsAndWishlist() {
        String alice = member("Alice", "alice@profiletest.example", "secret1").path("userToken").asText();
        String bob = member("Bob", "bob@profiletest.example", "secret2").path("userToken").asText();
        String carl = member("Carl", "carl@profiletest.example", "secret3").path("userToken").asText();
        long aliceExp = experience(alice, "Alice Bistro", 101, "Great pasta");
        long bobExp = experience(bob, "Bob Bar", 102, "Cold beer");
        experience(carl, "Carl Corner", 103, "Nice view");
        // Each like puts the post in the liker's wishlist: the first member likes only the
        // second's post, so her wishlist page must show Bob Bar.
        api("POST", "experiences/" + bobExp + "/like", alice);
        api("POST", "experiences/" + aliceExp + "/like", bob);
        api("POST", "experiences/" + aliceExp + "/like", carl);
        startApp();
        logInAs("carl@profiletest.example", "secret3");
        waitFor("Alice Bistro");

        click("Alice");
        List<String> profile = topTexts();
        // The list's own text is the failure message, so a mismatch prints every text on screen.
        assertTrue(profile.toString(), profile.containsAll(Arrays.asList("Alice Tester", "Posts 1", "Wishlist 1", "Alice Bistro", "Follow")));
        assertFalse(profile.contains("Bob Bar"));
        tap(R.id.buttonWishlist);
        // the pager scrolls to the page in its draw pass, which the host doesn't run
        ViewPager pages = (ViewPager) top().findViewById(R.id.view_pager);
        assertEquals(1, pages.getCurrentItem());
        // Running computeScroll by hand finishes the move to page 1, so the wishlist page's texts
        // become the top texts.
        pages.computeScroll();
        assertTrue(topTexts().toString(), topTexts().contains("Bob Bar"));
        assertFalse(topTexts().contains("Alice Bistro"));

        click("Profile");
        List<String> own = topTexts();
        assertTrue(own.toString(), own.containsAll(Arrays.asList("Carl Tester", "Posts 1", "Wishlist 1", "Carl Corner", "Interests")));
        // Follow is offered only on other members' profiles.
        assertFalse(own.contains("Follow"));
    }
}
