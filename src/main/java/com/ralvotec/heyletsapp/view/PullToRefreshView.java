/*
 * Draws a pull-to-refresh header whose loading image follows the drag. onUIPositionChange picks a
 * numbered frame drawable from the tension indicator's over-drag percent and slides the image
 * toward the centre, and onUIRefreshBegin swaps in an animated drawable. mIsLoading and
 * mAutoLoading stop those per-drag updates until onUIReset clears them. setUp must run before any
 * position change, because that path reads the indicator it creates.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.indicator.PtrTensionIndicator;

public class PullToRefreshView extends RelativeLayout implements PtrUIHandler {
    @InjectView(R.id.loading)
    ImageView mLoading;

    private PtrFrameLayout mPtrFrameLayout;
    private PtrTensionIndicator mPtrTensionIndicator;
    private boolean mIsLoading = false;

    private boolean mAutoLoading = false;

    private RelativeLayout.LayoutParams params;

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_pull_to_refresh, this);
        ButterKnife.inject(this);

        params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    public void setUp(PtrFrameLayout ptrFrameLayout) {
        mPtrFrameLayout = ptrFrameLayout;
        mPtrTensionIndicator = new PtrTensionIndicator();
        mPtrFrameLayout.setPtrIndicator(mPtrTensionIndicator);
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        mIsLoading = false;
        mAutoLoading = false;
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        mIsLoading = true;
        mLoading.setBackgroundResource(R.drawable.progress_dots);
        // The cast holds only while R.drawable.progress_dots is a frame animation.
        AnimationDrawable frameAnimation = (AnimationDrawable) mLoading.getBackground();
        frameAnimation.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {

    }

    public void setAutoLoading(boolean autoLoading) {
        mAutoLoading = autoLoading;
        // Puts fresh centred params on the image. Position updates return early while mAutoLoading
        // is true, so the image stays centred until a reset lets drag updates reapply the shared
        // params.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoading.setLayoutParams(p);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        if (mIsLoading || mAutoLoading) {
            return;
        }
        final int factor = 10;
        // Example: a percent of 0.45 gives progress 4 and the name progress_dots_04; 1.2 gives 12,
        // which is capped to 9, so progress_dots_09.
        int progress = (int)(mPtrTensionIndicator.getOverDragPercent() * factor);
        Resources resources = getContext().getResources();
        final int myResourceId = resources.getIdentifier("progress_dots_0" + (progress >= 9 ? 9 : progress), "drawable", getContext().getPackageName());
        mLoading.setBackgroundResource(myResourceId);

        // Height is 0 before the first layout pass, so the margin is computed only once the image
        // has been measured.
        if (mLoading.getHeight() > 0) {
            int distanceToHalfHeight = getHeight() - mLoading.getHeight();
            // Example: a parent of 200 px and an image of 60 px give 140; at percent 0.5 the
            // result is 140 - 70 * 0.5 = 105, so the margin shrinks as the drag grows.
            int result = (int) (distanceToHalfHeight - distanceToHalfHeight / 2 * mPtrTensionIndicator.getOverDragPercent());

            // With the same sizes this floor is 100 - 20 = 80; Math.max keeps 105 here, and the
            // floor wins only on deeper drags.
            int toppadding = getHeight() / 2 - mLoading.getHeight() / 3;

            params.setMargins(0, Math.max(toppadding, result), 0, 0);

            mLoading.setLayoutParams(params);
        }
    }
}
