/*
 * Turns a backend-style activity-feed reply into HLFeed items with Jackson, saves each through the
 * feed DAO and reads them back with FeedMan.initFromCache. It then checks that every meta form
 * becomes a map of strings and that created dates format as both relative and absolute text. It
 * ends by checking HLExperience defaults for fields the reply leaves out.
 */
package com.ralvotec.heyletsapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.managers.FeedMan;
import com.ralvotec.heyletsapp.util.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HLFeedTest {

    @Test public void feedMetaBecomesTextAndDatesShowBothWays() throws Exception {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Written in UTC in the backend's timestamp pattern, so "5 minutes ago" can hold only if
        // the app also reads feed stamps as UTC.
        String fiveMinutesAgo = stamp.format(System.currentTimeMillis() - 5 * 60 * 1000);
        // Three items cover the meta forms: a JSON object holding a number, a string holding
        // escaped JSON, and null.
        String response = "{\"result\":["
                + "{\"message\":\"Ann started following you\",\"timestamp\":\"" + fiveMinutesAgo + "\",\"type\":2,\"meta\":{\"actorId\":7}},"
                + "{\"message\":\"Trending\",\"timestamp\":\"2015-03-01 12:00:00.5\",\"type\":10,"
                + "\"meta\":\"{\\\"q_catId\\\":101,\\\"q_order\\\":\\\"trending\\\"}\"},"
                + "{\"message\":\"Rank up\",\"timestamp\":\"2015-02-01 12:00:00.0\",\"type\":8,\"meta\":null}]}";

        // Parsed as FeedMan.load reads the reply, stored as it saves each item.
        ObjectMapper mapper = new ObjectMapper();
        for (HLFeed feed : mapper.treeToValue(mapper.readTree(response).get("result"), HLFeed[].class)) {
            DatabaseManager.getFeedDao().createOrUpdate(feed);
        }
        FeedMan cached = new FeedMan();
        // The indexes below rely on the cache giving the items back in reply order, which here is
        // also newest first.
        assertTrue(cached.initFromCache());
        // The number 7 comes back as the string "7".
        assertEquals("7", cached.getItem(0).getMeta().get("actorId"));
        // The string-encoded meta is unpacked into its own keys.
        assertEquals("101", cached.getItem(1).getMeta().get("q_catId"));
        assertEquals("trending", cached.getItem(1).getMeta().get("q_order"));
        // A null meta gives an empty map, not null.
        assertTrue(cached.getItem(2).getMeta().isEmpty());

        // As FeedListAdapter (relative) and the details and profile lists (absolute) show them.
        assertEquals("5 minutes ago", DateHelper.formatExperienceDate(cached.getItem(0).getCreated(), false));
        assertEquals("Mar 1, 2015", DateHelper.formatExperienceDate(cached.getItem(1).getCreated(), true));
        // A null date formats to empty text rather than throwing.
        assertEquals("", DateHelper.formatExperienceDate(null, true));

        // an experience sent without image, video or wishlist flag reads as having none
        HLExperience experience = mapper.readValue("{\"experienceId\":5,\"description\":\"Tacos\"}", HLExperience.class);
        assertEquals(0, experience.getImageId());
        assertEquals(0, experience.getVideoId());
        assertFalse(experience.isWishlisted());
    }
}
