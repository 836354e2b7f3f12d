/*
 * Signs a new member up by email, using the date picker and the gender list, then checks the
 * interests onboarding that follows. Fewer than three picks are refused with a dialog, and so are
 * picks from a single style; a valid set is saved. The saved set is read back from the server as
 * 45 flags, 1 for picked and -1 for not. Settings must then show the same picks and save one more.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.UserProfileMan;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class InterestsTest extends AppTest {

    @Test public void interestsPickedAfterSignUpShowAgainInSettings() {
        startApp();
        click("Sign up with email");
        type(R.id.first_name, "Ines");
        type(R.id.last_name, "Tester");
        type(R.id.email, "ines@intereststest.example");
        type(R.id.password, "secret1");
        click(R.id.birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Accepts the date the picker shows.
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        click(R.id.gender);
        // Picks the first gender in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        clickIcon(R.drawable.submit);
        waitFor("0 selected");

        // onboarding: at least 3 interests, from at least 2 styles
        click("Opera");
        click("Jazz");
        clickIcon(R.drawable.submit);
        assertTrue(shows("Please select at least 3 interests."));
        click("OK");
        // Ballet makes 3, but the style check refuses this set.
        click("Ballet");
        clickIcon(R.drawable.submit);
        assertTrue(shows("Please select interests from different styles."));
        click("OK");
        // Clicking Ballet again unpicks it, and the tap near the gallery's right edge brings
        // Fashion into reach.
        click("Ballet");
        tap(view(R.id.gallery), 0.9f);
        click("Fashion");
        assertTrue(shows("3 selected"));
        clickIcon(R.drawable.submit);
        assertFalse(shows("3 selected"));
        long id = UserProfileMan.getLoggedInMemberID();
        // The 10 leading entries plus 35 repeated ",-1" give 45 flags, and the three 1s are the
        // three picks.
        assertEquals("[1,-1,-1,-1,1,-1,-1,-1,-1,1" + repeat(",-1", 35) + "]",
                api("GET", "V2/members/" + id, null).path("member").path("interests").asText());

        // Settings shows them again and saves a change
        click("Settings");
        click("My interests");
        assertTrue(shows("3 selected"));
        // Picked interests are drawn in a color other than text_color_secondary, while the
        // unpicked Ballet uses it.
        int off = activity.getResources().getColor(R.color.text_color_secondary);
        assertTrue(find("Opera").getCurrentTextColor() != off);
        assertTrue(find("Fashion").getCurrentTextColor() != off);
        assertEquals(off, find("Ballet").getCurrentTextColor());
        click("Fine dining");
        clickIcon(R.drawable.submit);
        assertFalse(shows("4 selected"));
        // Fine dining adds a fourth 1, and the first three stay.
        assertEquals("[1,1,-1,-1,1,-1,-1,-1,-1,1" + repeat(",-1", 35) + "]",
                api("GET", "V2/members/" + id, null).path("member").path("interests").asText());
    }

    private static String repeat(String s, int n) {
        // Builds s repeated n times: repeat(",-1", 2) gives ",-1,-1".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }

    private void tap(View view, float xFraction) {
        // The point lies at xFraction of the view's width and halfway down. DOWN followed by UP 50
        // ms later is read as a tap, not a long press.
        float x = view.getWidth() * xFraction, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
