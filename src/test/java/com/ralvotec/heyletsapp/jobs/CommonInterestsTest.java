/*
 * Checks the interests two members share, as seen on a profile. Ann and Dan store their interests
 * on the server as 45 flags each. Dan logs in, opens Ann from her post on the home feed, and reads
 * the common-interests count. He then opens the interests list, which must show only the shared
 * interests under "Common interests". The `@Before` method sets touch mode before anything is
 * drawn.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class CommonInterestsTest extends AppTest {

    /** Users tap the screen, so the window is in touch mode (ListView keeps no selection there). */
    @Before public void touchMode() {
        // Runs before each test, so the window is already in touch mode when `startApp` draws the
        // first screen.
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    }

    @Test public void interestsInCommon() {
        String ann = member("Ann", "ann@commoninterests.example", "secret1").path("userToken").asText();
        String dan = member("Dan", "dan@commoninterests.example", "secret2").path("userToken").asText();
        experience(ann, "Ann Gallery", 104, "Lovely art");
        // Ann: Opera, Jazz, Fashion, Coffee; Dan: Opera, Fashion, Clubs
        interests(ann, 0, 4, 9, 28);
        interests(dan, 0, 9, 36);
        startApp();
        logInAs("dan@commoninterests.example", "secret2");
        waitFor("Ann Gallery");
        click("Ann");
        // Only indexes 0 and 9 appear in both selections, hence "2".
        assertEquals("2", ((TextView) view(R.id.textCommonInterests)).getText().toString());

        click(R.id.interests);
        List<String> common = topTexts();
        assertTrue(common.toString(), common.containsAll(Arrays.asList("Common interests", "Opera", "Fashion")));
        assertFalse(common.contains("Jazz"));
        assertFalse(common.contains("Clubs"));
    }

    /**
     * Builds one value per index from 0 to 44: 1 if the index was selected and -1 if not. For
     * example, (0, 9, 36) gives "1,-1,…,-1,1,-1,…", with 1 at positions 0, 9 and 36. Selected
     * indexes outside 0–44 never match any position and are dropped without notice.
     */
    private static void interests(String token, int... selected) {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < 45; i++) {
            boolean on = false;
            for (int s : selected) {
                on |= s == i;
            }
            // A comma goes before every value except the first, so the list has no leading or
            // trailing separator.
            values.append(i == 0 ? "" : ",").append(on ? 1 : -1);
        }
        // The token is sent both as the request's token and as a form field, with the values
        // wrapped in a JSON object under "interests".
        api("PUT", "members/interests", token, "userToken", token, "interests", "{\"interests\":[" + values + "]}");
    }
}
