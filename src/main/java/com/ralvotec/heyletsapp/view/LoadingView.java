/*
 * A placeholder view with three states: an animated spinner, an error message, and an empty state
 * with an optional logo, title and description. Each show method sets the visibility of the
 * children for its state and then makes the view itself VISIBLE. init starts the spinner's frame
 * animation once and begins in the loading state.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.util.Util;

public class LoadingView extends RelativeLayout {

	@InjectView(R.id.loading) ImageView mLoading;
	@InjectView(R.id.message) TextView mMessage;
	@InjectView(R.id.empty_logo) ImageView mEmptyLogo;
	@InjectView(R.id.empty_title) TextView mEmptyTitle;
	@InjectView(R.id.empty_desc) TextView mEmptyDesc;

	/**
	 * Compared against Util.getScreenWidth(). Below it, the no-post pin logo is given the smaller
	 * profile dimensions.
	 */
	public final static int MDPI_MAX_WIDTH = 500;

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflate(getContext(), R.layout.view_loading, this);
		ButterKnife.inject(this);

		FontMan.setLight(mMessage, mEmptyDesc);
		FontMan.setBold(mEmptyTitle);

		((AnimationDrawable) mLoading.getBackground()).start();
		showLoading();
	}

	public void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
		mMessage.setVisibility(View.GONE);
		mEmptyLogo.setVisibility(View.GONE);
		mEmptyTitle.setVisibility(View.GONE);
		mEmptyDesc.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	public void showErrorMessage(int messId) {
		mLoading.setVisibility(View.GONE);
		mEmptyLogo.setVisibility(View.GONE);
		mEmptyTitle.setVisibility(View.GONE);
		mEmptyDesc.setVisibility(View.GONE);
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(mMessage.getContext().getString(messId));
		setVisibility(View.VISIBLE);
	}

	/**
	 * True only in the error state, because showLoading and showEmptyMessage both set the message
	 * view to GONE.
	 */
	public boolean hasErrorMessage() {
		return mMessage.getVisibility() == View.VISIBLE;
	}

	public void showEmptyMessage(int drawableId, int titleId, int descId) {
		mLoading.setVisibility(View.GONE);
		mMessage.setVisibility(View.GONE);

		// An id of 0 or less skips that part. The title and description checks below work the same
		// way.
		if(drawableId > 0) {
			mEmptyLogo.setVisibility(View.VISIBLE);
			mEmptyLogo.setImageResource(drawableId);

			// Only this one drawable on a narrow screen gets new layout params, with a fixed width
			// and height from dimens and horizontal centering.
			if(drawableId == R.drawable.profile_no_post_pin && Util.getScreenWidth() < MDPI_MAX_WIDTH) {
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						getContext().getResources().getDimensionPixelSize(R.dimen.profile_empty_logo_width),
						getContext().getResources().getDimensionPixelSize(R.dimen.profile_empty_logo_height));
				layout.gravity = Gravity.CENTER_HORIZONTAL;
				mEmptyLogo.setLayoutParams(layout);
			}
		}

		if(titleId > 0) {
			mEmptyTitle.setVisibility(View.VISIBLE);
			mEmptyTitle.setText(titleId);
		}
		if(descId > 0) {
			mEmptyDesc.setVisibility(View.VISIBLE);
			mEmptyDesc.setText(descId);
		}

		setVisibility(View.VISIBLE);
	}

	public TextView getmMessage() {
		return mMessage;
	}
}
