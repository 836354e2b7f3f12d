/*
 * Checks following from a member's profile and unfollowing from the member's own following list.
 * The buttons and counts on screen are compared with the follower count the server reports. Later
 * steps point the app's API base, held in a system property, at a local HttpServer that answers
 * every request with an empty JSON object, or at a closed port. This checks what the app shows,
 * and what it records, when a follow or unfollow is not confirmed. followsTracked counts follow
 * events in one logging tag, to show that an unconfirmed unfollow adds none.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;

public class FollowTest extends AppTest {

    /** Users tap the screen, so the window is in touch mode (ListView keeps no selection there). */
    @Before public void touchMode() {
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    }

    @Test public void followFromProfileThenUnfollowFromTheList() throws IOException {
        String fay = member("Fay", "fay@followtest.example", "secret1").path("userToken").asText();
        // Fay's member id is needed to read her follower count from the server.
        long fayId = api("POST", "authenticate", null, "email", "fay@followtest.example", "password", "secret1").path("memberId").asLong();
        member("Finn", "finn@followtest.example", "secret2");
        experience(fay, "Fay Diner", 101, "Pancakes");
        startApp();
        logInAs("finn@followtest.example", "secret2");
        waitFor("Fay Diner");

        click("Fay");
        tap(R.id.buttonFollow);
        // topTexts() reads the texts of the screen on top, here Fay's profile.
        assertTrue(topTexts().contains("Unfollow"));
        assertEquals("1", text(R.id.textFollowers));
        assertEquals(1, followers(fayId));
        // Fay's followers list must name Finn.
        tap(R.id.followers);
        assertTrue(topTexts().toString(), topTexts().contains("Finn Tester"));
        activity.onBackPressed();
        settle();

        // Back on Fay's profile, the button now reads Unfollow.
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
        // near() finds the follow view in the row holding "Fay Tester"; selected means followed.
        View follow = near("Fay Tester", R.id.follow);
        assertTrue(follow.isSelected());
        follow.performClick();
        settle();
        assertFalse(follow.isSelected());
        assertEquals(0, followers(fayId));
        activity.onBackPressed();
        settle();
        // Leaving the list brings the profile's following count down to 0.
        assertEquals("0", text(R.id.textFollowing));

        // the server's reply to a follow carries no status: Follow comes back, and so does the
        // local relationship that the next visit reads
        click(R.id.main_tab_home);
        // Fay is not followed at this point, so the tap is a Follow, and the {} reply leaves
        // Follow showing.
        answeringWithoutStatus(R.id.buttonFollow);
        assertTrue(topTexts().contains("Follow"));
        activity.onBackPressed();
        settle();
        // Reopening the profile reads the relationship the app kept, which must still be "not
        // followed".
        click("Fay");
        assertTrue(topTexts().toString(), topTexts().contains("Follow") && !topTexts().contains("Unfollow"));

        // an unfollow that goes unconfirmed leaves Fay followed, and no follow is tracked for it
        tap(R.id.buttonFollow);
        assertEquals(1, followers(fayId));
        // Follow events already logged are counted first, so only ones added by the unconfirmed
        // unfollow would change the total.
        int follows = followsTracked();
        answeringWithoutStatus(R.id.buttonUnfollow);
        assertTrue(topTexts().contains("Unfollow"));
        activity.onBackPressed();
        settle();
        click("Fay");
        assertTrue(topTexts().toString(), topTexts().contains("Unfollow"));
        // Equal counts mean the unconfirmed unfollow logged no follow event.
        assertEquals(follows, followsTracked());

        // no connection: the unfollow fails and Unfollow comes back
        String api = System.getProperty("heyletsapp.api.url");
        // Nothing normally listens on port 1 of localhost, so the request fails to connect. The
        // real URL is put back right after the tap.
        System.setProperty("heyletsapp.api.url", "http://127.0.0.1:1/Api");
        tap(R.id.buttonUnfollow);
        System.setProperty("heyletsapp.api.url", api);
        settle();
        assertTrue(topTexts().toString(), topTexts().contains("Unfollow"));
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private static int followers(long memberId) {
        return api("GET", "V2/members/" + memberId, null).path("member").path("followedByCount").asInt();
    }

    /** Taps the button on top() while the app's server answers every request with a JSON without a status. */
    private void answeringWithoutStatus(int id) throws IOException {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                // Every path gets a 200 with body {}, which is valid JSON with no status field.
                byte[] reply = "{}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        String api = System.getProperty("heyletsapp.api.url");
        System.setProperty("heyletsapp.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/Api");
        try {
            tap(id);
        } finally {
            System.setProperty("heyletsapp.api.url", api);
            server.stop(0);
        }
        settle();
    }

    private static int followsTracked() {
        int count = 0;
        // Counts the messages under that tag that start with the member follow event name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            count += item.msg.startsWith("trackEvent AFMemberFollow ") ? 1 : 0;
        }
        return count;
    }
}
