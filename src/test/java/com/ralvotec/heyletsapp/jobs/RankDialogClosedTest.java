/*
 * Drives the app through its activity feed: five members like Ada's post, the feed shows her
 * status message, and tapping that row opens the status dialog, which Back closes at once. The
 * test then lets the remaining work run and checks that the feed still shows the message.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.fragments.StatusIncreasedStatusDialogFragment;

import org.junit.Test;

/** The rank dialog from the activity feed, closed before the server's replies arrive. */
public class RankDialogClosedTest extends AppTest {

    @Test public void rankDialogClosedBeforeItsRepliesArrive() {
        JsonNode ada = member("Ada", "ada@rankdialogclosedtest.example", "secret1");
        long exp = experience(ada.path("userToken").asText(), "Red Cafe", 102, "Great espresso");
        for (int i = 1; i <= 5; i++) {
            api("POST", "experiences/" + exp + "/like", member("Fan" + i, "fan" + i + "@rankdialogclosedtest.example", "secret1").path("userToken").asText());
        }
        startApp();
        logInAs("ada@rankdialogclosedtest.example", "secret1");
        click("Activity");
        waitFor("Your status is now Explorer!");

        // opened and closed at once
        View row = find("Your status is now Explorer!");
        // Climbs from the matched text view up to the row that is a direct child of the ListView,
        // because getPositionForView and performItemClick need that row rather than a nested view.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Runs the main looper's queued tasks so the click's fragment transaction has added the
        // dialog before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Keeps the last StatusIncreasedStatusDialogFragment in the manager's list.
            dialog = fragment instanceof StatusIncreasedStatusDialogFragment ? fragment : dialog;
        }
        assertTrue(dialog.isAdded());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // Lets the replies the dialog started arrive after it closed; the feed must still show the
        // message afterwards.
        settle();
        assertTrue(shows("Your status is now Explorer!"));
    }
}
