package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

public class ExperienceDetailsTest extends AppTest {

    @Test public void openingAnExperienceShowsItsDetailsPlacePostsAndActions() throws Exception {
        String ann = member("Ann", "ann@experiencedetailstest.example", "secret1").path("userToken").asText();
        String bob = member("Bob", "bob@experiencedetailstest.example", "secret1").path("userToken").asText();
        long place = place(ann, "{\"place\":{\"name\":\"Blue Door Cafe\",\"address\":\"1 Market St\",\"placeLat\":37.79,\"placeLon\":-122.40,"
                + "\"phone\":\"+14155550100\",\"website\":\"http://bluedoor.example\",\"category\":102}}");
        long best = api("POST", "experiences?userToken=" + ann, ann, "experience", "{\"experience\":{\"place\":" + place + ",\"category\":102,\"description\":\"Best flat white\"}}").path("eid").asLong();
        long lovely = api("POST", "experiences?userToken=" + bob, bob, "experience", "{\"experience\":{\"place\":" + place + ",\"category\":102,\"description\":\"Lovely window seats\"}}").path("eid").asLong();
        String fan = member("Fan", "fan@experiencedetailstest.example", "secret1").path("userToken").asText();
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
        click("No photo");
        waitFor("\"Lovely window seats\"");
        assertTrue(shows("1 Market St"));
        final RecyclerView postsHere = near("Directions", R.id.list);
        waitUntil("the posts at the place", new java.util.concurrent.Callable<Boolean>() {
            @Override public Boolean call() {
                return postsHere.getAdapter().getItemCount() == 2;
            }
        });
        settle();
        assertOwnWishlisters(postsHere);

        click(R.id.directions);
        Intent intent = shadowOf(activity).getNextStartedActivity();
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
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("uber://?action=setPickup&pickup=my_location&dropoff[latitude]=37.79"));
        assertTrue(intent.getDataString(), intent.getDataString().endsWith("&product_id=uberx-2.4"));

        click(R.id.buttonNextExperience);
        waitFor("\"Best flat white\"");
        assertOwnWishlisters(postsHere);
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
