/*
 * Builds a Wheel3DView from the app's interest styles and checks three things. Each tap must send
 * an INTERESTS_CAROUSEL_CHANGE_PAGE broadcast naming the style now in front, and a first layout
 * must size the visible items from the wheel's width. The gallery must also keep exactly one
 * data-set observer on its adapter. The front style is read from the views rather than from the
 * wheel's state: it is the child with the largest scale, identified by matching its border colour
 * against InterestsMan's colour for each style.
 */
package com.ralvotec.heyletsapp.wheelwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.wheelwidget.adapters.CategoriesArrayAdapter;
import com.ralvotec.heyletsapp.wheelwidget.ui.Wheel3DView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CarouselTest extends AppTest {

    @Test public void tappingTheWheelAsksForThePageOfTheStyleInFront() {
        startApp();
        Wheel3DView wheel = new Wheel3DView(activity);
        // The values as InterestsFragment gives them: each style twice.
        JsonNode styles = InterestsMan.getInstance().getCategories();
        List<Integer> values = new ArrayList<Integer>();
        // With five styles, for example, the values run 0, 1, 2, 3, 4, 0, 1, 2, 3, 4.
        for (int i = 0; i < 2 * styles.size(); i++) {
            values.add(i % styles.size());
        }
        wheel.setValues(values);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(wheel, new FrameLayout.LayoutParams(1000, 360));
        // -1 stands for no broadcast; the array lets the anonymous receiver write the value.
        final int[] asked = {-1};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                asked[0] = intent.getIntExtra("INTEREST_INDEX", -1);
            }
        }, new IntentFilter("INTERESTS_CAROUSEL_CHANGE_PAGE"));
        settle();

        // One step back, then round the wheel and more.
        for (int tap = 0; tap < 16; tap++) {
            // Cleared before each tap, so a tap that sends nothing cannot pass on the previous
            // tap's index.
            asked[0] = -1;
            // x 100 is left of the 1000 px wheel's centre at 500, and x 900 is right of it.
            tap(wheel, tap == 0 ? 100 : 900);
            assertEquals("after tap " + tap, styleInFront(wheel, styles), asked[0]);
        }

        // The first layout pass gives a new wheel's items in the seven slots their size: the radius
        // is twice the width, and the items are squares of radius / 14.
        Wheel3DView fresh = new Wheel3DView(activity);
        fresh.setValues(values);
        ViewGroup gallery = fresh.getGallery();
        // The fresh wheel is not attached, so measure and layout run by hand at the same 1000 by
        // 360; 2000 / 14 is 142 in integer pixels.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 1000, 360);
        for (int i = 0; i < CategoriesArrayAdapter.MINIMUM_ITEM_COUNT; i++) {
            // Hidden slots are skipped; only visible items must have the computed size.
            if (gallery.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertEquals("item " + i, 2000 / 14, gallery.getChildAt(i).getWidth());
            }
        }

        // Setting the adapter again leaves one observer on it, and a new adapter none on the old.
        final int[] observers = {0};
        CategoriesArrayAdapter adapter = new CategoriesArrayAdapter(activity) {
            @Override public void registerDataSetObserver(DataSetObserver observer) {
                // The count rises on each register and falls on each unregister, so it equals the
                // observers attached at that moment.
                observers[0]++;
                super.registerDataSetObserver(observer);
            }

            @Override public void unregisterDataSetObserver(DataSetObserver observer) {
                observers[0]--;
                super.unregisterDataSetObserver(observer);
            }
        };
        adapter.rebuildList(values);
        for (int i = 0; i < 3; i++) {
            wheel.getGallery().setAdapter(adapter);
        }
        // Three sets of the same adapter leave one observer, so repeated sets do not stack
        // observers.
        assertEquals(1, observers[0]);
        wheel.getGallery().setAdapter(new CategoriesArrayAdapter(activity));
        // Zero means switching adapters took the gallery's observer off the old one; the new,
        // plain adapter is not counted.
        assertEquals(0, observers[0]);
    }

    private void tap(View wheel, float x) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 180, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 180, 0));
        // Advances the main looper's clock by 600 ms so that steps the tap posted run before the
        // front item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The style whose colour rings the largest (front) item. */
    private int styleInFront(Wheel3DView wheel, JsonNode styles) {
        ViewGroup gallery = wheel.getGallery();
        View front = gallery.getChildAt(0);
        for (int i = 1; i < gallery.getChildCount(); i++) {
            // Strict greater-than keeps the earlier child when scales tie.
            front = gallery.getChildAt(i).getScaleX() > front.getScaleX() ? gallery.getChildAt(i) : front;
        }
        int color = ((RoundedImageView) front.findViewById(R.id.imageBorders)).getBorderColor();
        for (int i = 0; i < styles.size(); i++) {
            if (InterestsMan.getInstance().getColorForCategory(styles.get(i).get("name").asText()) == color) {
                return i;
            }
        }
        // -1 means the colour matches no style.
        return -1;
    }
}
