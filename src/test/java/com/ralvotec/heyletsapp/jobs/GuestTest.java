package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

public class GuestTest extends AppTest {

    @Test public void browseAsGuestShowsTheTabs() {
        startApp();
        click("Browse as guest");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tab_bar).getVisibility());
        System.out.println("Screen: " + texts());
        click("Profile");
        System.out.println("Screen: " + texts());
    }
}
