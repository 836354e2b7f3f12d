package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;

import org.junit.Test;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ExperienceListTest extends AppTest {

    @Test public void listsShowPostsRefreshLoadMoreAndTellWhenEmpty() {
        String token = member("Tia", "tia@experiencelisttest.example", "secret1").path("userToken").asText();
        for (int i = 1; i <= 25; i++) {
            experience(token, "Spot " + i, 101, "Posted number " + i);
        }
        startApp();
        click("Browse as guest");
        waitFor("\"Posted number 25\"");
        final StickyListHeadersListView trending = view(R.id.list);
        assertEquals(20, trending.getAdapter().getCount());

        experience(token, "Spot 26", 101, "Posted number 26");
        pullDown(view(R.id.pull_to_refresh_frame));
        waitFor("\"Posted number 26\"");

        trending.setSelection(trending.getAdapter().getCount() - 1);
        waitUntil("the next page", new Callable<Boolean>() {
            @Override public Boolean call() {
                return trending.getAdapter().getCount() == 26;
            }
        });
        waitFor("\"Posted number 1\"");

        // a guest follows no one
        ((ViewPager) view(R.id.home_pager)).setCurrentItem(3);
        waitFor("Nothing here yet");
    }

    private void pullDown(View frame) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 450; y += 10) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        settle();
    }
}
