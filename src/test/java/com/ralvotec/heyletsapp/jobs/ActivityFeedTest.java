/*
 * Drives the activity feed end to end against the test server, then checks one adapter case
 * offline. Server calls set up the data: Ava posts an experience, five members like it, and Ben
 * follows her. The test then logs in as Ava and opens Activity. Each feed row it taps must open
 * the matching screen, and the back key must return to the feed. The status row's share button
 * must start the share activity, and its recorded intent is inspected. Last, a `FeedListAdapter`
 * over a two-entry in-memory `FeedMan` must reuse a row view without losing the text of the row
 * drawn into it.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.FeedListAdapter;
import com.ralvotec.heyletsapp.managers.FeedMan;
import com.ralvotec.heyletsapp.models.HLFeed;
import com.ralvotec.heyletsapp.models.HLMember;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeedTest extends AppTest {

    @Test public void feedOpensProfileExperienceAndRankDialog() {
        JsonNode ava = member("Ava", "ava@activityfeedtest.example", "secret1");
        long exp = experience(ava.path("userToken").asText(), "Blue Cafe", 102, "Great flat white");
        // Four separate fans like the experience, and Ben's like below makes five distinct likers;
        // the later status row is expected to follow from this activity.
        for (int i = 1; i <= 4; i++) {
            api("POST", "experiences/" + exp + "/like", member("Fan" + i, "fan" + i + "@activityfeedtest.example", "secret1").path("userToken").asText());
        }
        String ben = member("Ben", "ben@activityfeedtest.example", "secret1").path("userToken").asText();
        api("POST", "experiences/" + exp + "/like", ben);
        api("POST", "followMember/" + ava.path("memberId").asLong(), ben);
        startApp();
        logInAs("ava@activityfeedtest.example", "secret1");
        click("Activity");
        // The feed arrives from the server, so the test waits for the newest row before tapping
        // anything.
        waitFor("Ben started following you");

        clickItem("Ben started following you");
        waitFor("Ben Tester");
        back();
        // After going back, the profile's text must be gone, which shows the profile screen really
        // closed rather than staying underneath.
        assertFalse(shows("Ben Tester"));

        clickItem("Ben wishlisted your experience");
        waitFor("Blue Cafe");
        back();
        // Tapping the member icon inside the same wishlist row must open Ben's profile, whereas
        // tapping the row itself opened the experience.
        near("Ben wishlisted your experience", R.id.icon).performClick();
        waitFor("Ben Tester");
        back();

        clickItem("Your status is now Explorer!");
        waitFor("Share on Facebook");
        assertTrue(shows("Explorer"));
        click("Share on Facebook");
        // Robolectric records started intents instead of launching them, so the share target is
        // read from the last recorded intent.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());

        // A row that failed to draw leaves the rows drawn in its recycled view whole.
        final List<HLFeed> feeds = new ArrayList<HLFeed>();
        feeds.add(feed("Ben started following you", null));
        // a member with no profile picture
        feeds.add(feed("Ann wishlisted your experience", new HLMember()));
        // Only `getCount` and `getItem` are overridden, and the adapter reads its rows through
        // these two calls.
        FeedListAdapter adapter = new FeedListAdapter(new FeedMan() {
            @Override public int getCount() {
                return feeds.size();
            }

            @Override public HLFeed getItem(int position) {
                return feeds.get(position);
            }
        });
        ListView list = new ListView(activity);
        // Position 1 is the entry whose member has no profile picture; it is drawn into a fresh
        // view, with null as the view to reuse.
        View failed = adapter.getView(1, null, list);
        // the list recycles the failed row's view for another row
        TextView message = (TextView) adapter.getView(0, failed, list).findViewById(R.id.message);
        // The reused view must still contain the message view, and that view must hold row 0's
        // text rather than anything left from row 1.
        assertNotNull(message);
        assertEquals("Ben started following you", message.getText().toString());
    }

    /**
     * Runs the back key as the activity would receive it, then settles so the resulting screen
     * change has finished before the next check.
     */
    private void back() {
        activity.onBackPressed();
        settle();
    }

    /**
     * `find` returns the text view inside a row, so the loop climbs parents to the row that is the
     * ListView's direct child. The text must sit inside a ListView; otherwise the climb reaches a
     * null parent and fails. `performItemClick` then calls the list's item listener with the row's
     * position and id, the same way a real tap does.
     */
    private void clickItem(String text) {
        View row = find(text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /**
     * Builds an in-memory feed entry of type 2 with the given text. The member may be null, as in
     * the first entry the test builds.
     */
    private static HLFeed feed(String message, HLMember member) {
        HLFeed feed = new HLFeed();
        feed.setMessage(message);
        feed.setType(2);
        feed.setMember(member);
        return feed;
    }
}
