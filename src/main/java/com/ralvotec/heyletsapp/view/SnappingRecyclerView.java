/*
 * Each constructor installs one internal scroll listener that forwards scroll events to the
 * listener given through setParentListener. When scrolling becomes idle and snapping is on, it
 * measures how far the child nearest the middle is from centre and scrolls by that amount. A
 * smooth snap holds back that idle event, because the snap scroll ends in a second idle state,
 * which finds an offset of 0 and is forwarded.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/** Horizontal RecyclerView that centres the nearest child when a scroll settles; the parent listener gets idle after the snap. */
public class SnappingRecyclerView extends RecyclerView {

    /**
     * Snapping stays off until setSnapEnabled turns it on. smoothSnap matters only while snapping
     * is on.
     */
    private boolean snapEnabled = false;
    private boolean smoothSnap = true;
    private OnScrollListener parentListener;

    public SnappingRecyclerView(Context context) {
        super(context);
        init();
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && snapEnabled) {
                    int dx = getCenterOffset();
                    // Near the first or last item the list may be unable to move that way. Then no
                    // snap is made and the idle event is forwarded at once.
                    if (dx != 0 && canScrollHorizontally(dx)) {
                        if (smoothSnap) {
                            // The idle event is passed on when this snap settles.
                            smoothScrollBy(dx, 0);
                            return;
                        }
                        // scrollBy moves the list before the idle event is forwarded below, so the
                        // parent listener sees the snapped position.
                        scrollBy(dx, 0);
                    }
                }
                if (parentListener != null) {
                    parentListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (parentListener != null) {
                    parentListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    public void setSnapEnabled(boolean enabled, boolean smooth) {
        snapEnabled = enabled;
        smoothSnap = smooth;
    }

    public void setParentListener(OnScrollListener listener) {
        parentListener = listener;
    }

    public View getCenterView() {
        int center = getWidth() / 2;
        View centerView = null;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child's distance is measured from its horizontal midpoint to the view's midpoint.
            // Only a strictly smaller distance replaces the current pick, so on a tie the earlier
            // child wins. With no children the result is null.
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < minDistance) {
                minDistance = distance;
                centerView = child;
            }
        }
        return centerView;
    }

    /**
     * Smooth-scrolls whether or not snapping is enabled; an offset of 0 starts no scroll.
     */
    public void scrollToCenter() {
        int dx = getCenterOffset();
        if (dx != 0) {
            smoothScrollBy(dx, 0);
        }
    }

    private int getCenterOffset() {
        View centerView = getCenterView();
        if (centerView == null) {
            return 0;
        }
        // A positive value means the nearest child lies right of centre. Example: width 1000 and a
        // child spanning 600..900 give 750 - 500 = 250.
        return (centerView.getLeft() + centerView.getRight()) / 2 - getWidth() / 2;
    }
}
