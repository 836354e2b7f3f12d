/*
 * Drives the experience details screen against server data with faked device features. Two places
 * are seeded. A garden with no address has two posts. A cafe with an address, phone and website
 * has two posts, liked once and twice. Robolectric's package manager is told the device has
 * telephony and an app that handles the ride link. As a guest, the test opens a cafe post and
 * checks the posts listed at the place and their wishlisters. It checks the intents sent by the
 * directions, call, website and ride buttons, then moves to the next post. Last, it finds the
 * garden's older post through search and checks directions without an address under a German
 * locale. It then wishlists that post after signing in and checks that only this post is marked.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class ExperienceDetailsTest extends AppTest {

    @Test public void openingAnExperienceShowsItsDetailsPlacePostsAndActions() throws Exception {
        String ann = member("Ann", "ann@experiencedetailstest.example", "secret1").path("userToken").asText();
        String bob = member("Bob", "bob@experiencedetailstest.example", "secret1").path("userToken").asText();
        member("Cat", "cat@experiencedetailstest.example", "secret1");
        // an older place with no address and two posts
        long garden = place(ann, "{\"place\":{\"name\":\"Green Gate Garden\",\"placeLat\":37.79,\"placeLon\":-122.40,\"category\":109}}");
        api("POST", "experiences?userToken=" + ann, ann, "experience", "{\"experience\":{\"place\":" + garden + ",\"category\":109,\"description\":\"Roses in June\"}}");
        api("POST", "experiences?userToken=" + bob, bob, "experience", "{\"experience\":{\"place\":" + garden + ",\"category\":109,\"description\":\"Quiet benches\"}}");
        long place = place(ann, "{\"place\":{\"name\":\"Blue Door Cafe\",\"address\":\"1 Market St\",\"placeLat\":37.79,\"placeLon\":-122.40,"
                + "\"phone\":\"+14155550100\",\"website\":\"http://bluedoor.example\",\"category\":102}}");
        // `eid` is the new post's id, kept so that the likes below can target each post.
        long best = api("POST", "experiences?userToken=" + ann, ann, "experience", "{\"experience\":{\"place\":" + place + ",\"category\":102,\"description\":\"Best flat white\"}}").path("eid").asLong();
        long lovely = api("POST", "experiences?userToken=" + bob, bob, "experience", "{\"experience\":{\"place\":" + place + ",\"category\":102,\"description\":\"Lovely window seats\"}}").path("eid").asLong();
        String fan = member("Fan", "fan@experiencedetailstest.example", "secret1").path("userToken").asText();
        // The like counts are one for "Best flat white" (Fan) and two for "Lovely window seats"
        // (Fan and Fay), as `assertOwnWishlisters` expects.
        api("POST", "experiences/" + best + "/like", fan);
        api("POST", "experiences/" + lovely + "/like", fan);
        api("POST", "experiences/" + lovely + "/like", member("Fay", "fay@experiencedetailstest.example", "secret1").path("userToken").asText());
        // a phone, and the ride app installed
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ResolveInfo rideApp = new ResolveInfo();
        rideApp.activityInfo = new ActivityInfo();
        rideApp.activityInfo.packageName = "com.ubercab";
        rideApp.activityInfo.name = "Main";
        shadowOf(packages).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uber://")), rideApp);

        startApp();
        click("Browse as guest");
        waitFor("Blue Door Cafe");
        // The seeded posts have no photos, so each shows "No photo"; the tap opens the post that
        // the next wait expects.
        click("No photo");
        waitFor("\"Lovely window seats\"");
        assertTrue(shows("1 Market St"));
        final RecyclerView postsHere = near("Directions", R.id.list);
        // The place's posts load after the post itself, so the test polls until both cafe posts
        // are in the list.
        waitUntil("the posts at the place", new java.util.concurrent.Callable<Boolean>() {
            @Override public Boolean call() {
                return postsHere.getAdapter().getItemCount() == 2;
            }
        });
        // Settles so that each row's wishlister list has been laid out before counts are compared.
        settle();
        assertOwnWishlisters(postsHere);

        click(R.id.directions);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // With an address, the directions intent carries the address with spaces turned into "+"
        // and goes to the maps app's package.
        assertEquals("google.navigation:q=1+Market+St", intent.getDataString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        click(R.id.phone);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:+14155550100", intent.getDataString());
        click(R.id.website);
        assertEquals("http://bluedoor.example", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals(View.VISIBLE, view(R.id.uber).getVisibility());
        click(R.id.uber);
        click("uberX (2.4 km from San Francisco centre)");
        intent = shadowOf(activity).getNextStartedActivity();
        // Only the start and the end of the link are fixed here; the part in between is not
        // checked.
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("uber://?action=setPickup&pickup=my_location&dropoff[latitude]=37.79"));
        assertTrue(intent.getDataString(), intent.getDataString().endsWith("&product_id=uberx-2.4"));

        click(R.id.buttonNextExperience);
        waitFor("\"Best flat white\"");
        assertOwnWishlisters(postsHere);

        // the older post at the garden, found by search, is the second one its place lists
        activity.onBackPressed();
        settle();
        click("Search");
        TextView field = find("Search experiences");
        field.setText("roses");
        // Sends the keyboard's search action to the field, which runs the search as pressing
        // search on the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the garden's older post", new java.util.concurrent.Callable<Boolean>() {
            @Override public Boolean call() {
                // The row text goes on past the closing quote, so it is matched by its start and
                // the full text is then clicked.
                return rowText("\"Roses in June\"") != null;
            }
        });
        click(rowText("\"Roses in June\""));
        final RecyclerView postsInGarden = near("Directions", R.id.list);
        waitUntil("the posts in the garden", new java.util.concurrent.Callable<Boolean>() {
            @Override public Boolean call() {
                // Waits for both garden posts to load and for the older one's row to be laid out,
                // since `inRow` only sees rows on screen.
                return postsInGarden.getAdapter().getItemCount() == 2 && inRow(postsInGarden, "Roses in June", R.id.wishlist) != null;
            }
        });
        // directions to a place with no address, on a device whose language writes decimal commas
        Locale locale = Locale.getDefault();
        // German formatting writes 37.79 as "37,79". The expected link still reads
        // "37.790000%2C+-122.400000", with six decimals, dots, the separating comma written as %2C
        // and the space as "+", so coordinates must not follow the locale. The `finally` block
        // restores the locale even if the click throws.
        Locale.setDefault(Locale.GERMANY);
        try {
            click(R.id.directions);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("google.navigation:q=37.790000%2C+-122.400000", shadowOf(activity).getNextStartedActivity().getDataString());
        // wishlisting it (after signing in) marks it and not the newer post listed first
        inRow(postsInGarden, "Roses in June", R.id.wishlist).performClick();
        settle();
        click("Already a member? Sign in");
        type(R.id.email, "cat@experiencedetailstest.example");
        type(R.id.password, "secret1");
        clickIcon(R.drawable.submit);
        settle();
        assertTrue(inRow(postsInGarden, "Roses in June", R.id.wishlist).isSelected());
        click(R.id.buttonPrevExperience);
        waitUntil("the newer post", new java.util.concurrent.Callable<Boolean>() {
            @Override public Boolean call() {
                return inRow(postsInGarden, "Quiet benches", R.id.wishlist) != null;
            }
        });
        // The newer garden post, reached with the previous button, must not be marked, so the
        // wishlist applied to the post that was tapped.
        assertFalse(inRow(postsInGarden, "Quiet benches", R.id.wishlist).isSelected());
    }

    /** The shown text that starts with the given one, or null. */
    private String rowText(String start) {
        for (String text : texts()) {
            if (text.startsWith(start)) {
                return text;
            }
        }
        return null;
    }

    /** The view with this id in the list's row that shows the text, or null while no such row is laid out. */
    private static View inRow(RecyclerView list, String text, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        return null;
    }

    /** Each shown post: two wishlisters under "Lovely window seats", one under "Best flat white". */
    private static void assertOwnWishlisters(RecyclerView posts) {
        for (int i = 0; i < posts.getChildCount(); i++) {
            View post = posts.getChildAt(i);
            int wishlisters = ((TextView) post.findViewById(R.id.description)).getText().toString().contains("Lovely window seats") ? 2 : 1;
            assertEquals("" + wishlisters, ((TextView) post.findViewById(R.id.wishlist_count)).getText().toString());
            assertEquals(wishlisters, ((RecyclerView) post.findViewById(R.id.wishlisterRv)).getAdapter().getItemCount() - 1);
        }
    }

    /** Adds a place on the backend as the app's uploader does (raw JSON after "place="); returns its id. */
    private static long place(String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("heyletsapp.api.url") + "/EN/100/SYD/places?userToken=" + token).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("place=" + json).getBytes("UTF-8"));
        return new ObjectMapper().readTree(c.getInputStream()).path("PL_Id").asLong();
    }
}
