/*
 * Places a 100-row LockableListView and a three-page SwipeViewPager in a real activity, then feeds
 * each one a synthetic drag. While scrolling and paging are disabled neither view moves; once they
 * are enabled, the list scrolls past its first row and the pager turns one page. drag builds each
 * gesture from raw MotionEvents and idles the main looper afterwards, so positions are read only
 * after the view has handled the gesture.
 */
package com.ralvotec.heyletsapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockableScrollingTest {

    @Test public void aLockedListOrPagerIgnoresADragAndAnUnlockedOneMoves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] rows = new String[100];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "Comment " + i;
        }
        LockableListView list = new LockableListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        SwipeViewPager pager = new SwipeViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() {
                return 3;
            }

            @Override public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("Page " + position);
                container.addView(page);
                return page;
            }

            @Override public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }

            @Override public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The fixed 480 px widths make the drag coordinates below land inside each view, and 500
        // px shows only part of the 100 rows, so the list has room to scroll.
        root.addView(list, new LinearLayout.LayoutParams(480, 500));
        root.addView(pager, new LinearLayout.LayoutParams(480, 400));
        activity.setContentView(root);
        // Runs the pending layout on the main looper so both views have children and sizes before
        // any touch.
        shadowOf(Looper.getMainLooper()).idle();

        list.setScrollingEnabled(false);
        pager.setPagingEnabled(false);
        drag(list, 240, 450, 240, 50);
        // A 380 px leftward swipe across most of the pager's 480 px width.
        drag(pager, 430, 200, 50, 200);
        assertEquals(0, list.getFirstVisiblePosition());
        // Checking the first child's top as well catches a partial scroll that keeps row 0 first.
        assertEquals(0, list.getChildAt(0).getTop());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, pager.getScrollX());

        list.setScrollingEnabled(true);
        pager.setPagingEnabled(true);
        drag(list, 240, 450, 240, 50);
        drag(pager, 430, 200, 50, 200);
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertEquals(1, pager.getCurrentItem());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the view itself, because the events go straight to its
        // dispatchTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves, 10 ms apart; in the list drag each step goes 40 px up ((50
            // - 450) / 10).
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
