/*
 * Walks one member through the full life of a comment on another member's experience. Each check
 * on screen is paired with a check on the server through `comments`. Ann posts an experience and a
 * comment through the API, then Bob logs in and opens the experience. Bob posts a comment and
 * deletes it, then posts one with the server unreachable and retries it. He then deletes while a
 * row is redrawn before the reply arrives. Finally he reports Ann's comment before and after she
 * deletes it. The steps share one screen and one server state, so their order matters.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.ExperienceCommentsAdapter;
import com.ralvotec.heyletsapp.models.HLComment;

import org.junit.Test;

public class CommentTest extends AppTest {

    @Test public void commentAppearsThenDeletedDisappearsAndOthersAreReported() {
        String ann = member("Ann", "ann@commenttest.example", "secret1").path("userToken").asText();
        long id = experience(ann, "Noodle Bar", 101, "Hand pulled noodles");
        // `result[0]` is the new comment's id; it is kept so the comment can be deleted on the
        // server near the end.
        long annComment = api("POST", "comments/addCommentToExperience/" + id, ann, "cBody", "Come early")
                .path("result").get(0).asLong();
        member("Bob", "bob@commenttest.example", "secret1");
        startApp();
        logInAs("bob@commenttest.example", "secret1");
        // The description is matched with its quotes because the list shows descriptions wrapped
        // in them.
        click("\"Hand pulled noodles\"");

        ((EditText) details(R.id.edit_text_comment_body)).setText("Loved the broth");
        click("Post");
        scrollToComments();
        // On failure, the message lists every shown text, which helps when the comment is missing.
        assertTrue(texts().toString(), shows("Loved the broth"));
        assertTrue(comments(id).contains("Loved the broth"));

        // The action button opens a dialog whose items `clickItem` taps, here "Delete" and later
        // "Report".
        near("Loved the broth", R.id.buttonCommentAction).performClick();
        settle();
        clickItem("Delete");
        assertFalse(shows("Loved the broth"));
        assertFalse(comments(id).contains("Loved the broth"));

        // no connection: the comment stays with a retry button, which posts it once the server is back
        String server = System.getProperty("heyletsapp.api.url");
        // Nothing normally listens on port 1 of the loopback address, so the post fails to
        // connect. The real address is restored right after the click, so the retry and the server
        // checks reach the server.
        System.setProperty("heyletsapp.api.url", "http://127.0.0.1:1/Api");
        ((EditText) details(R.id.edit_text_comment_body)).setText("Second try");
        click("Post");
        System.setProperty("heyletsapp.api.url", server);
        scrollToComments();
        assertFalse(comments(id).contains("Second try"));
        // The failed comment stays on screen with a retry button. The server must not have it
        // before the retry and must have it afterwards.
        near("Second try", R.id.buttonRetry).performClick();
        settle();
        assertTrue(comments(id).contains("Second try"));
        assertEquals(View.INVISIBLE, near("Second try", R.id.buttonRetry).getVisibility());

        // Delete is tapped, and the list draws the row for the other comment before the reply comes
        near("Second try", R.id.buttonCommentAction).performClick();
        settle();
        View item = find("Delete");
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> actions = (AdapterView<?>) item.getParent();
        // Fires the Delete item but does not settle, so the delete request's reply has not been
        // handled when the row below is redrawn.
        actions.performItemClick(item, actions.getPositionForView(item), 0);
        ListView list = (ListView) activity.findViewById(R.id.comments_list);
        // The list is wrapped in a `HeaderViewListAdapter`, which only exists when headers or
        // footers are added; unwrapping it reaches the comments adapter.
        ExperienceCommentsAdapter adapter = (ExperienceCommentsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = find("Second try");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // Redraws Ann's comment into the view that currently shows "Second try", as the list does
        // when it recycles that row. The pending delete must still remove the right comment and
        // not the row now showing "Come early".
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("Come early".equals(((HLComment) adapter.getItem(i)).getBody())) {
                adapter.getView(i, row, list);
            }
        }
        settle();
        scrollToComments();
        assertFalse(comments(id).contains("Second try"));
        assertTrue(texts().toString(), shows("Come early"));
        assertFalse(shows("Second try"));

        near("Come early", R.id.buttonCommentAction).performClick();
        settle();
        clickItem("Report");
        // Reporting a comment that still exists shows no "no longer exists" message. After Ann
        // deletes it on the server, the same report must show that message.
        assertFalse(shows("This comment no longer exists."));
        api("DELETE", "comments/deleteComment/" + annComment, ann);
        near("Come early", R.id.buttonCommentAction).performClick();
        settle();
        clickItem("Report");
        assertTrue(texts().toString(), shows("This comment no longer exists."));
    }

    private void scrollToComments() {
        ((ListView) activity.findViewById(R.id.comments_list)).setSelection(1);
        settle();
    }

    /**
     * Returns the experience's comments as raw JSON text, so `contains` checks find a body string
     * anywhere in it.
     */
    private static String comments(long experienceId) {
        return api("GET", "comments/getCommentsForExperience/" + experienceId, null).path("result").toString();
    }

    /** Taps the item with this text in a shown list dialog. */
    private void clickItem(String text) {
        View item = find(text);
        // Stops at the first `AdapterView` ancestor, so it reaches a dialog's item list whatever
        // subclass that list is.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        settle();
    }
}
