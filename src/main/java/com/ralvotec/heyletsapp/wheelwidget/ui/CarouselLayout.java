/*
 * Lays out adapter items as a horizontal carousel on a circle turned by the angle theta in
 * degrees, one item per slot of slotTheta degrees. Each layout pass maps the seven slots around
 * the front to child indices, places and scales each child by its slot angle, hides the ones on
 * the far half of the circle, and records a back-to-front order that getChildDrawingOrder replays.
 * Drags change theta directly and flings animate it through the theta property. Both end in
 * slideIntoNearestSlot, whose animated snap broadcasts the front interest. Children are rebuilt
 * from the adapter on setAdapter and on each data change.
 */
package com.ralvotec.heyletsapp.wheelwidget.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.wheelwidget.adapters.CategoriesArrayAdapter;
import com.ralvotec.heyletsapp.wheelwidget.util.MathUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarouselLayout extends AdapterView<CategoriesArrayAdapter> {

    private static final String TAG = "CarouselLayout";
    protected CategoriesArrayAdapter mAdapter;
    private DataSetObserver mDataSetObserver;
    /**
     * Number of entries of zorderedChildren filled by the current layout pass.
     */
    private int numChildren;
    float shift;
    /**
     * Current rotation in degrees; it is never wrapped, so slot numbers derived from it can grow
     * without bound and are folded by getChildIndexAtSlot.
     */
    private float theta = 0.0f;
    /**
     * Circle radius in pixels; 0 means not yet computed, and the next layout sets it to twice the
     * view width.
     */
    private float radius = 0.0f;
    /**
     * Angular distance between neighbouring slots, in degrees.
     */
    private float slotTheta = 4.6f;
    private CarouselLayout.CarouselGestureDetectorListener mCarouselGestureDetectorListener =
            new CarouselLayout.CarouselGestureDetectorListener();
    private GestureDetector mGestureDetector;

    // Fling related
    private ObjectAnimator mFlingAnimator = null;

    // Optimized drawing order
    private int[] zorderedChildren = new int[CategoriesArrayAdapter.MINIMUM_ITEM_COUNT];

    // Organizing rectangles
    private Rect mRect = new Rect();
    /**
     * Scratch rectangles reused by pointToChild so hit tests allocate nothing.
     */
    private RectF mRectF = new RectF();

    public CarouselLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, mCarouselGestureDetectorListener);
        // Needed so the view calls getChildDrawingOrder and the front item draws over its
        // neighbours.
        setChildrenDrawingOrderEnabled(true);
    }

    public CarouselLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselLayout(Context context) {
        this(context, null, 0);
    }

    /**
     * Widest measured width among children that are not INVISIBLE, so children that layoutChild
     * hid on the back half drop out; 0 with no children.
     */
    protected int getMaxChildWidth() {
        int maxChildWidth = 0;
        int len = getChildCount();

        for (int i = 0; i < len; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != INVISIBLE) {
                maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            }
        }

        return maxChildWidth;
    }

    /**
     * Angle of an absolute slot under the current rotation: slot 0 sits at theta and slot n at
     * theta + n * slotTheta.
     */
    private float getSlotTheta(int slot) {
        return theta + (slot * slotTheta);
    }

    /**
     * Converts an offset from the base slot to an absolute slot, where the base slot truncates
     * -theta / slotTheta toward zero: with theta -10, 10 / 4.6 = 2.17 gives 2, so delta 1 is slot
     * 3.
     */
    private int getSlotFromDelta(int slotDelta) {
        return slotDelta + (int) (-theta / slotTheta);
    }

    public int getFrontSlot() {
        // Rounded, not truncated: a theta a hair short of a slot (float steps) still faces that slot.
        int centerSlot = Math.round(-theta / slotTheta);
        return getChildIndexAtSlot(centerSlot, CategoriesArrayAdapter.MINIMUM_ITEM_COUNT);
    }

    /**
     * Folds any slot, negative included, into 0..childCount-1, since Java's % keeps the dividend's
     * sign: slot -1 with childCount 5 gives -1, then 4. Returns -1 when childCount is not
     * positive.
     */
    private int getChildIndexAtSlot(int slot, int childCount) {
        if (childCount <= 0)
            return -1;

        int index = slot % childCount;

        if (index < 0)
            index += childCount;

        return index;
    }

    /**
     * Signed distance in slots between the child at viewIndex and the slot facing the front,
     * taking the shorter way around the ring. The nearest slot adds half a slot before truncating:
     * theta -10 gives (10 + 2.3) / 4.6 = 2.67, truncated to 2.
     */
    protected int getDisplacementFromCenterSlot(int viewIndex) {
        int thisSign = (theta > 0) ? 1 : -1;
        int nearestSlot = (int) ((-theta + (-thisSign * slotTheta) / 2f) / slotTheta);
        int displacement = (nearestSlot % getChildCount()) - viewIndex;
        // Same offset wrapped once around the ring the other way; the smaller magnitude wins.
        int otherDisplacement = displacement - getChildCount() * MathUtil.signum(
                displacement);

        if (Math.abs(displacement) > Math.abs(otherDisplacement))
            displacement = otherDisplacement;

        return displacement;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (getAdapter() != null) {
            // A radius of twice the width keeps the visible arc shallow, so neighbouring items sit
            // close to the front one.
            if (radius == 0) {
                radius = (r - l) * 2;
            }

            resetDrawOrder();

            // Picks the slot nearest to the front so that it is drawn last
            float spinCheck = MathUtil.cosDeg(theta % slotTheta);

            // The cosine of the leftover angle beats the cosine of half a slot only when the
            // rotation is less than half a slot past the truncated base slot; otherwise the front
            // is one slot further on. With theta -7 the leftover 2.4 exceeds 2.3, so
            // centerSlotDelta is 1, and base slot 1 plus 1 gives slot 2, matching round(7 / 4.6).
            int centerSlotDelta = (spinCheck > MathUtil.cosDeg(slotTheta / 2f) ? 0 : 1)
                    * (theta < 0 ? 1 : -1);

            // Back slots left of the front come first, then those on the right from the outside
            // in, and the front slot last so it ends on top.
            for (int slotDelta = -3; slotDelta < centerSlotDelta; slotDelta++)
                drawSlotInOrder(slotDelta);

            for (int slotDelta = 3; slotDelta > centerSlotDelta; slotDelta--)
                drawSlotInOrder(slotDelta);

            drawSlotInOrder(centerSlotDelta);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing radius makes the next layout size the circle from the new width.
        radius = 0;
        shift = 0;
        // Schedules a redraw and relayout 300 ms after the size change, on the looper of the
        // calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
                requestLayout();
            }
        }, 300);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The filter clears and then sets ANTI_ALIAS_FLAG on each paint used while children draw,
        // so the scaled items are drawn anti-aliased.
        canvas.setDrawFilter(
                new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
        super.dispatchDraw(canvas);
    }

    private void resetDrawOrder() {
        numChildren = 0;
        Arrays.fill(zorderedChildren, 0);
    }

    /**
     * Lays out the child for one slot delta and appends its index to the draw order. Indices fold
     * modulo MINIMUM_ITEM_COUNT, and getChildAt returns null for an index past the child count,
     * which layoutChild ignores.
     */
    private void drawSlotInOrder(int slotDelta) {
        final int targetSlot = getSlotFromDelta(slotDelta);
        final int targetIndex = getChildIndexAtSlot(targetSlot, CategoriesArrayAdapter
                .MINIMUM_ITEM_COUNT);
        final View targetChild = getChildAt(targetIndex);
        layoutChild(targetChild, targetSlot, targetIndex, slotDelta);
        zorderedChildren[numChildren++] = targetIndex;
    }

    private void layoutChild(View targetChild, int slot, int index, int slotDelta) {
        if (targetChild == null)
            return;

        float xOffsetFactor;
        // Shadows the field: this is the slot's own angle, 0 at the front.
        float theta = getSlotTheta(slot);
        float TEMP_SCLOT_STATIC_X_DIV = .85f;

        // The offset factor grows with the slot angle and is clamped to ±0.85, which it reaches
        // one slot away; half a slot (2.3°) gives 0.425.
        xOffsetFactor = ((theta / slotTheta) * TEMP_SCLOT_STATIC_X_DIV);

        xOffsetFactor = xOffsetFactor > TEMP_SCLOT_STATIC_X_DIV ? TEMP_SCLOT_STATIC_X_DIV
                : (xOffsetFactor < -TEMP_SCLOT_STATIC_X_DIV ?
                    -TEMP_SCLOT_STATIC_X_DIV : xOffsetFactor);

        float scale;
        // Every item is measured as a square of radius / 14 pixels, which is width / 7 once radius
        // is set.
        int size = (int) (radius / 14f);
        targetChild.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        int childWidth = targetChild.getMeasuredWidth();
        int childHeight = targetChild.getMeasuredHeight();

        // Centres the widest item on the view before the circle offset is added.
        int xOffset = (-getMaxChildWidth() / 2 + getWidth() / 2);
        // Horizontal position follows the sine of the slot angle: with radius 2 * width, one slot
        // (4.6°, sin ≈ 0.080) lands about 0.16 of the width from centre.
        float xCenter = radius * MathUtil.sinDeg(theta);
        float yCenter = (getHeight() - size) / 2;
        int xComponent = (int) (xCenter + size * xOffsetFactor / 1.5f + xOffset);

        // Scale is 1.85 at the front and falls linearly to 1 one slot away; half a slot gives 1 +
        // 0.85 - 0.425 = 1.425.
        scale = 1f + TEMP_SCLOT_STATIC_X_DIV - Math.abs(xOffsetFactor);
        targetChild.setScaleX(scale);
        targetChild.setScaleY(scale);

        // Children added by layoutAdapterItems are all CarouselItemView, so the cast holds for
        // them.
        CarouselItemView item = (CarouselItemView) targetChild;

        // Only slots on the front half of the circle, where the cosine is not negative, get
        // bounds; the rest are hidden.
        if (MathUtil.cosDeg(theta) >= 0.0f) {
            item.layout(xComponent, (int) yCenter, xComponent + childWidth,
                    (int) (childHeight + yCenter));
            item.invalidate();
        } else {
            if (item.getVisibility() != INVISIBLE) {
                item.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Index of the first visible child whose scaled bounds contain the point, or -1 if none does.
     * The child's matrix maps its unscaled box, so the test covers the area the child actually
     * draws, relative to its layout position.
     */
    int pointToChild(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(mRect);
                mRectF.left = 0;
                mRectF.top = 0;
                mRectF.right = child.getWidth();
                mRectF.bottom = child.getHeight();

                Matrix m = child.getMatrix();
                m.mapRect(mRectF);

                if (mRectF.contains(x - child.getLeft(), y - child.getTop()))
                    return i;
            }
        }

        return -1;
    }

    @Override
    public void requestLayout() {
        // Invalidating here as well means each setTheta, including those an animator drives, also
        // schedules a redraw.
        invalidate();
        super.requestLayout();
    }


    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return (i < numChildren ? zorderedChildren[i]
                : (numChildren - 1 < zorderedChildren.length && numChildren - 1 >= 0) ?
                zorderedChildren[numChildren - 1] : 0);
    }

    /**
     * Moves theta to a whole number of slots: the nearest slot boundary plus slotsDelta slots.
     * With a positive time the move is animated and a broadcast follows at the end; otherwise it
     * is applied at once with no broadcast.
     */
    public void slideIntoNearestSlot(final int slotsDelta, int time) {
        // Don't snap during fling.
        if (isFlingRunning())
            return;

        // The two candidates are the distances back to and forward to a slot boundary, measured on
        // |theta|. The shorter one is chosen and its sign flips for negative theta. With theta 7,
        // 7 % 4.6 = 2.4 gives -2.4 and 2.2, so 2.2 wins and the target is 9.2, two slots; with
        // theta 5, -0.4 wins and the target is 4.6.
        float movedSlotFraction = -(Math.abs(theta) % slotTheta);
        float movedSlotOtherFraction = slotTheta + movedSlotFraction;

        float chosenSlotFraction =
                (Math.abs(movedSlotFraction) <= Math.abs(movedSlotOtherFraction) ?
                        movedSlotFraction : movedSlotOtherFraction);

        final float targetTheta = theta + (slotTheta * slotsDelta) +
                (theta >= 0 ? chosenSlotFraction
                        : -chosenSlotFraction);



        // Kept so the scroll direction can be reported once the animation ends.
        final float srcTheta = theta;

        if (time > 0) {
            // Animates through the theta property, so each frame calls setTheta and lays the items
            // out again.
            ObjectAnimator oa = ObjectAnimator.ofFloat(this, "theta", theta,
                    targetTheta);
            oa.setDuration(time);
            oa.start();
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Intent intent = new Intent("INTERESTS_CAROUSEL_CHANGE_PAGE");
                    // The style the front item shows: layoutAdapterItems gives items past 4 the last values.
                    int front = getFrontSlot() > 4 ? getFrontSlot() - CategoriesArrayAdapter.MINIMUM_ITEM_COUNT : getFrontSlot();
                    intent.putExtra("INTEREST_INDEX",
                            getAdapter().getValues().get(getChildIndexAtSlot(front, getAdapter().getValues().size())));
                    // SCROLL_DIRECTION is true when the snap lowered theta.
                    intent.putExtra("SCROLL_DIRECTION", srcTheta > targetTheta);
                    // Sent through LocalBroadcastManager, so only receivers registered in this
                    // process get it.
                    LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(intent);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            setTheta(targetTheta);
        }
    }

    public void slideIntoNearestSlot(int slotsDelta) {
        // The default snap takes 200 ms.
        slideIntoNearestSlot(slotsDelta, 200);
    }

    public void slideIntoNearestSlot() {
        // Snaps to the nearest slot without stepping further.
        slideIntoNearestSlot(0);
    }

    /**
     * The "theta" property animators reach this setter by name, so renaming it breaks both
     * snapping and flings.
     */
    public void setTheta(float theta) {
        this.theta = theta;
        requestLayout();
    }

    public void resetTheta() {
        // Does not relayout; setAdapter lays the items out afterwards.
        this.theta = 0f;
    }

    /**
     * Converts density-independent pixels to pixels for the current display, truncated to int.
     */
    public static int dipToPixel(float dip, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public CategoriesArrayAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Swaps observers so that only the current adapter triggers rebuilds, and starts the new
     * adapter at rotation 0.
     */
    @Override
    public void setAdapter(CategoriesArrayAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter = adapter;
        resetTheta();
        mAdapter.registerDataSetObserver(mDataSetObserver = new DataSetObserver(){

            @Override
            public void onChanged() {
                // The rebuild is posted to the view's queue, so it runs on the UI thread after the
                // current work instead of inside the adapter's notify call.
                post(new Runnable(){
                    @Override
                    public void run() {
                        Log.d(TAG, "data set changed");
                        layoutAdapterItems();
                    }
                });
            }
        });
        layoutAdapterItems();
    }

    /**
     * Replaces all children with one CarouselItemView per adapter position, using the in-layout
     * add and remove calls that skip a layout request each time, then requests a single layout at
     * the end.
     */
    private void layoutAdapterItems() {
        removeAllViewsInLayout();
        for(int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            CarouselItemView wrapper = new CarouselItemView(getContext(), child);
            // Styling needs at least MINIMUM_ITEM_COUNT values; with fewer, items keep the look of
            // the adapter's view.
            if (mAdapter.getValues().size() >= CategoriesArrayAdapter.MINIMUM_ITEM_COUNT) {
                int location;
                // Positions past 4 are shifted back by MINIMUM_ITEM_COUNT and then folded into the
                // values list, so later positions reuse earlier values.
                if (i > 4) {
                    int diff = i - CategoriesArrayAdapter.MINIMUM_ITEM_COUNT;
                    location = getChildIndexAtSlot(diff, mAdapter.getValues().size());
                } else {
                    location = getChildIndexAtSlot(i, mAdapter.getValues().size());
                }
                // Each value is used as an index into both the categories array and the five
                // drawables below, so it must be in range for both.
                final Integer index = mAdapter.getValues().get(location);
                List<Integer> values = new ArrayList<Integer>() {{
                    add(R.drawable.interest_elegant);
                    add(R.drawable.interest_styling);
                    add(R.drawable.interest_classic);
                    add(R.drawable.interest_hip);
                    add(R.drawable.interest_edgy);
                }};

                // The category's name selects the border colour.
                JsonNode categories = InterestsMan.getInstance().getCategories();
                int color = InterestsMan.getInstance().getColorForCategory(
                        categories.get(index).get("name").asText());
                wrapper.setBorderColor(color);
                wrapper.setImage(MainActivity.getInstance().getResources().getDrawable(values.get(index)));
            }
            addViewInLayout(wrapper, -1,  new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT), false);
            child.setDrawingCacheEnabled(false);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int i) {
        throw new RuntimeException("Not implemented");
    }

    private boolean isFlingRunning() {
        return mFlingAnimator == null ? false : mFlingAnimator.isRunning();
    }

    /**
     * Nulling the field makes isFlingRunning return false even before the animator has stopped.
     */
    private void cancelFling() {
        if (mFlingAnimator != null)
            mFlingAnimator.cancel();

        mFlingAnimator = null;
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The gesture detector gets the event first. An ACTION_UP it does not handle, such as the
        // end of a drag or the up after a fling (onFling returns false), goes to onUp to snap;
        // after a fling that snap is skipped because the fling is still running.
        boolean res = mGestureDetector.onTouchEvent(motionEvent);

        if (!res) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                res = mCarouselGestureDetectorListener.onUp(motionEvent);
            } else {
                res = super.onTouchEvent(motionEvent);
            }
        }

        return res;
    }

    /**
     * A raised-cosine window: frequencyFactor at x = 0, falling to 0 at x = ±width, and 0 outside.
     * With width 2 and factor 1, x = 1 gives 0.5 * (1 + cos(π/2)) = 0.5.
     */
    public static class WindowInterpolator implements Interpolator {
        private final float sizeFactor;
        private final float omega;

        WindowInterpolator(float width, float frequencyFactor) {
            sizeFactor = 0.5f * frequencyFactor;
            omega = (float) Math.PI / width;
        }

        @Override
        public float getInterpolation(float x) {
            float theta = omega * x;
            boolean closeupInRange = (theta <= (float) Math.PI && theta >= -(float) Math.PI);
            return closeupInRange ? sizeFactor * (1f + (float) Math.cos(theta)) : 0f;
        }
    }

    private class CarouselGestureDetectorListener implements GestureDetector.OnGestureListener {

        final float spinLengthFactor = .05f;

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // A new touch stops any fling, so the wheel stays under the finger.
            cancelFling();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // A tap on empty space or on any item other than the front one steps one slot: the
            // right half lowers theta by one slot and the left half raises it. A tap on the front
            // item only consumes the event.
            int childIndex = pointToChild((int) motionEvent.getX(), (int) motionEvent.getY());
            int displacement = getDisplacementFromCenterSlot(childIndex);

            if (childIndex < 0 || displacement != 0) {
                float xPositionPercentage = motionEvent.getX() / getWidth();
                boolean tapOnRightHalf = xPositionPercentage > .5;
                int slotStep = tapOnRightHalf ? -1 : 1;
                slideIntoNearestSlot(slotStep);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
            cancelFling();
            // One degree per 7.5 dp of drag. The divisor uses integer division, so at a density of
            // 2 it is 1500 / 100 = 15 pixels per degree. Dragging right, with a negative
            // distanceX, raises theta.
            theta -= distanceX / (dipToPixel(750f, getContext()) / 100);

            requestLayout();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
            if(isFlingRunning()) {
                mFlingAnimator.cancel();
            }

            // Spins by 0.0015 degrees per px/s of velocity over |velocity| / 20 ms, decelerating:
            // 2000 px/s turns 3 degrees in 100 ms.
            mFlingAnimator = ObjectAnimator.ofFloat(CarouselLayout.this, "theta", theta,
                    theta + 0.03f * velocityX * spinLengthFactor);
            mFlingAnimator.setInterpolator(new DecelerateInterpolator());
            int time = Math.abs((int) velocityX);
            mFlingAnimator.setDuration((int) (time * spinLengthFactor));
            mFlingAnimator.start();

            mFlingAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The fling must be cleared first, because slideIntoNearestSlot returns early
                    // while isFlingRunning is true.
                    cancelFling();
                    slideIntoNearestSlot();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }
            });
            // Returning false lets the ACTION_UP also reach onUp in onTouchEvent.
            return false;
        }

        public boolean onUp(MotionEvent motionEvent) {
            slideIntoNearestSlot();
            return true;
        }
    }

    /**
     * Wraps an inflated item view, which must contain RoundedImageViews with the ids image and
     * imageBorders.
     */
    private class CarouselItemView extends FrameLayout {

        private RoundedImageView imageView;
        private RoundedImageView imageViewBorder;

        public CarouselItemView(Context context, View itemView) {
            super(context);
            imageView = (RoundedImageView) itemView.findViewById(R.id.image);
            imageViewBorder = (RoundedImageView) itemView.findViewById(R.id.imageBorders);

            // The border view gets a transparent image, so all that shows of it is the border
            // colour set later.
            imageViewBorder.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

            addView(itemView);

        }

        public void setBorderColor(int borderColor) {
            imageViewBorder.setBorderColor(borderColor);
        }

        public void setImage(Drawable image) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(image);
        }
    }

}
