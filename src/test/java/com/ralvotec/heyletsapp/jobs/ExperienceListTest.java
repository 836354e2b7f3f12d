/*
 * Checks the trending list's paging, pull-to-refresh and empty state as a guest. Twenty-five posts
 * are made, so the first page shows 20. A 26th post is then made, and the refresh frame is dragged
 * down with synthetic touch events. The test then steps the paused main looper and the clock in 16
 * ms frames until the refresh is over and the new post shows. Scrolling to the last row loads the
 * next page, and the fourth pager page shows its empty text for a guest.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.models.HLExperience;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;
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
        // The first page holds 20 of the 25 posts.
        assertEquals(20, trending.getAdapter().getCount());

        experience(token, "Spot 26", 101, "Posted number 26");
        final PtrFrameLayout frame = view(R.id.pull_to_refresh_frame);
        pullDown(frame);
        // the header's scroller runs on the clock, which idling never moves: it is stepped frame by frame
        for (int i = 0; i < 1000 && (frame.isRefreshing() || !shows("\"Posted number 26\"")); i++) {
            frame();
        }
        // A further 100 frames, or 1.6 s, let anything still running after the refresh finish.
        for (int i = 0; i < 100; i++) {
            frame();
        }
        assertTrue(shows("\"Posted number 26\""));

        // Selecting the last row makes the list ask for the next page. With the newest posts
        // first, the oldest, number 1, ends up at index 25 of 26.
        trending.setSelection(trending.getAdapter().getCount() - 1);
        waitUntil("the next page", new Callable<Boolean>() {
            @Override public Boolean call() {
                return trending.getAdapter().getCount() == 26;
            }
        });
        assertEquals("Posted number 1", ((HLExperience) trending.getAdapter().getItem(25)).getDescription());

        // a guest follows no one
        ((ViewPager) view(R.id.home_pager)).setCurrentItem(3);
        waitFor("Nothing here yet");
    }

    private void pullDown(View frame) {
        // The gesture is DOWN at y=50, then MOVE every 10 px up to 450, then UP at 450, a 400 px
        // drag. Each event's time is offset by its y in ms, so the drag spans 500 ms.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 450; y += 10) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** One 16 ms frame: the tasks due now run once each, then the clock moves on. */
    private void frame() {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // At most 100 tasks run per frame, so a task that keeps posting itself cannot stall the
        // loop.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        // Moving the clock 16 ms makes the next animation step due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        try {
            // The short real sleep gives other threads a moment to run between frames.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
