package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

public class ActivityFeedTest extends AppTest {

    @Test public void feedOpensProfileExperienceAndRankDialog() {
        JsonNode ava = member("Ava", "ava@activityfeedtest.example", "secret1");
        long exp = experience(ava.path("userToken").asText(), "Blue Cafe", 102, "Great flat white");
        for (int i = 1; i <= 4; i++) {
            api("POST", "experiences/" + exp + "/like", member("Fan" + i, "fan" + i + "@activityfeedtest.example", "secret1").path("userToken").asText());
        }
        String ben = member("Ben", "ben@activityfeedtest.example", "secret1").path("userToken").asText();
        api("POST", "experiences/" + exp + "/like", ben);
        api("POST", "followMember/" + ava.path("memberId").asLong(), ben);
        startApp();
        logInAs("ava@activityfeedtest.example", "secret1");
        click("Activity");
        waitFor("Ben started following you");

        clickItem("Ben started following you");
        waitFor("Ben Tester");
        back();
        assertFalse(shows("Ben Tester"));

        clickItem("Ben wishlisted your experience");
        waitFor("Blue Cafe");
        back();
        near("Ben wishlisted your experience", R.id.icon).performClick();
        waitFor("Ben Tester");
        back();

        clickItem("Your status is now Explorer!");
        waitFor("Share on Facebook");
        assertTrue(shows("Explorer"));
        click("Share on Facebook");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
    }

    private void back() {
        activity.onBackPressed();
        settle();
    }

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
}
