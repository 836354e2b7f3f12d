package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Before;
import org.junit.Test;

public class FollowTest extends AppTest {

    /** Users tap the screen, so the window is in touch mode (ListView keeps no selection there). */
    @Before public void touchMode() {
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    }

    @Test public void followFromProfileThenUnfollowFromTheList() {
        String fay = member("Fay", "fay@followtest.example", "secret1").path("userToken").asText();
        long fayId = api("POST", "authenticate", null, "email", "fay@followtest.example", "password", "secret1").path("memberId").asLong();
        member("Finn", "finn@followtest.example", "secret2");
        experience(fay, "Fay Diner", 101, "Pancakes");
        startApp();
        logInAs("finn@followtest.example", "secret2");
        waitFor("Fay Diner");

        click("Fay");
        tap(R.id.buttonFollow);
        assertTrue(topTexts().contains("Unfollow"));
        assertEquals("1", text(R.id.textFollowers));
        assertEquals(1, followers(fayId));
        tap(R.id.followers);
        assertTrue(topTexts().toString(), topTexts().contains("Finn Tester"));
        activity.onBackPressed();
        settle();

        tap(R.id.buttonUnfollow);
        assertTrue(topTexts().contains("Follow"));
        assertEquals("0", text(R.id.textFollowers));
        assertEquals(0, followers(fayId));
        tap(R.id.buttonFollow);
        assertEquals(1, followers(fayId));

        // unfollow from one's own following list
        click("Profile");
        assertEquals("1", text(R.id.textFollowing));
        tap(R.id.following);
        assertTrue(topTexts().toString(), topTexts().contains("Fay Tester"));
        View follow = near("Fay Tester", R.id.follow);
        assertTrue(follow.isSelected());
        follow.performClick();
        settle();
        assertFalse(follow.isSelected());
        assertEquals(0, followers(fayId));
        activity.onBackPressed();
        settle();
        assertEquals("0", text(R.id.textFollowing));
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private static int followers(long memberId) {
        return api("GET", "V2/members/" + memberId, null).path("member").path("followedByCount").asInt();
    }
}
