/*
 * Checks that deleting your own post removes it from the profile, the home feed and the server. A
 * second part checks the full-screen loading overlay. Closed with its close icon, it must become
 * invisible. Shown again, it must be visible and its icon animation must keep changing the image.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.view.FullscreenAnimationView;

import org.junit.Test;

import java.util.concurrent.Callable;

public class DeleteExperienceTest extends AppTest {

    /**
     * Posts appear on screen wrapped in double quotes, so every lookup quotes this text.
     */
    private static final String OLD = "Nice little park with a pond, benches and old trees around.";

    @Test public void deletingOnesOwnPostRemovesItFromTheLists() {
        String token = member("Dee", "dee@deleteexperiencetest.example", "secret1").path("userToken").asText();
        experience(token, "Duck Pond", 109, OLD);
        startApp();
        logInAs("dee@deleteexperiencetest.example", "secret1");
        waitFor("\"" + OLD + "\"");
        openOptionsOnProfile();
        near("\"" + OLD + "\"", R.id.exp_delete).performClick();
        settle();
        click("OK");
        // The deletion finishes on the server and its reply is handled later, so the test polls
        // until the profile drops the post.
        waitUntil("the post to go", new Callable<Boolean>() {
            @Override public Boolean call() {
                return !shows("\"" + OLD + "\"");
            }
        });
        click(R.id.main_tab_home);
        assertFalse(shows("\"" + OLD + "\""));
        // The server must return an empty `experiences` array for this member, not just hide the
        // post in the app.
        assertEquals(0, api("GET", "getExperiences", token, "userToken", token).path("experiences").size());

        // the loading overlay closed with its icon while loading shows again, still animating
        final FullscreenAnimationView overlay = activity.getFullscreenLoading();
        overlay.showLoading("Deleting");
        // The close icon is found by its tag, which holds its drawable's resource id.
        overlay.findViewWithTag(R.drawable.close).performClick();
        settle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        overlay.showLoading("Deleting");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // a mark that the next tick replaces (with the next category's icon, or none)
        final ImageView icon = (ImageView) overlay.findViewById(R.id.loading);
        icon.setImageDrawable(new ColorDrawable(Color.RED));
        // The wait compares object references, so any new drawable ends it, even one that looks
        // the same.
        final Drawable shown = icon.getDrawable();
        waitUntil("the next icon", new Callable<Boolean>() {
            @Override public Boolean call() {
                return icon.getDrawable() != shown;
            }
        });
    }

    /**
     * Opens the profile tab, waits for the post to load, and opens its dots menu. The menu's edit
     * and delete buttons can then be found near the post's text.
     */
    private void openOptionsOnProfile() {
        click(R.id.main_tab_profile);
        waitFor("\"" + OLD + "\"");
        near("\"" + OLD + "\"", R.id.edit_dots).performClick();
        settle();
    }
}
