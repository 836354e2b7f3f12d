/*
 * Checks that the action bar's search narrows the guest's list to the one post whose description
 * contains the typed word, whatever the case: "kites" finds "Kites on a windy afternoon". It then
 * builds standalone ActionBar instances to check center search. While searching, the right icon
 * shows the search close image; after stopSearch it shows its own drawable again. A bar with no
 * right icon must also be able to start a search.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.view.ActionBar;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ExperienceSearchTest extends AppTest {

    @Test public void searchFindsAnExperienceByItsText() {
        String token = member("Sam", "sam@experiencesearchtest.example", "secret1").path("userToken").asText();
        experience(token, "Harbour Deli", 101, "Smoked salmon bagels");
        experience(token, "Hill Park", 109, "Kites on a windy afternoon");
        experience(token, "Corner Bar", 103, "Late night jazz");
        startApp();
        click("Browse as guest");
        waitFor("\"Late night jazz\"");
        StickyListHeadersListView list = view(R.id.list);
        // Three posts in three categories are all visible before the search.
        assertEquals(3, list.getAdapter().getCount());

        click("Search");
        TextView field = find("Search experiences");
        field.setText("kites");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("\"Kites on a windy afternoon\"");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Kites on a windy afternoon", ((HLExperience) list.getAdapter().getItem(0)).getDescription());

        // a search across the center of a bar swaps its right icon for the close image and back,
        // and a bar with nothing on the right searches too
        ActionBar bar = new ActionBar(activity);
        bar.addIcon(R.drawable.close, ActionBar.SIDE.RIGHT, null);
        // The icon view is tagged with its drawable id, which is how it is found here.
        ImageView icon = (ImageView) bar.findViewWithTag(R.drawable.close);
        bar.startSearch("Find", ActionBar.SEARCH_TYPE.CENTER, null);
        // getCreatedFromResId reports which resource the drawable was loaded from, so the swap is
        // checked by id.
        assertEquals(R.drawable.search_button_close, shadowOf(icon.getDrawable()).getCreatedFromResId());
        bar.stopSearch();
        assertEquals(R.drawable.close, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // This passes as long as startSearch does not throw when there is no right icon to swap.
        new ActionBar(activity).startSearch("Find", ActionBar.SEARCH_TYPE.CENTER, null);
    }
}
