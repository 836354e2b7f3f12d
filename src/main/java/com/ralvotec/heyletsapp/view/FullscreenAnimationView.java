/*
 * A fullscreen loading overlay that cycles through category icons while it is shown. A Timer fires
 * every 300 ms. On each tick, if the activity exists and the view is visible, it posts to the UI
 * thread to show the next category's bitmap, tinted with that category's color. showLoading and
 * hideLoading count open requests, so nested callers share one overlay: it appears on the first
 * show and hides on the last matching hide. close resets that count. The timer stops on detach and
 * is rebuilt on attach.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.configuration.CategoryMapping;
import com.ralvotec.heyletsapp.managers.CategoryColorMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FullscreenAnimationView extends RelativeLayout {

	@InjectView(R.id.action_bar) ActionBar mActionBar;
	@InjectView(R.id.loading) RoundedImageView mLoading;
	@InjectView(R.id.message) TextView mMessage;

	/**
	 * Position in the shuffled category list. It is read and advanced only inside the runnable
	 * posted to the UI thread.
	 */
	private int mCurrentIndex = 0;
	private Timer mTimer = new Timer();
	/**
	 * Number of showLoading calls not yet matched by hideLoading. It never goes below zero.
	 */
	private int mCounter = 0;
	/**
	 * Built on first use by getCategories and then kept, so the shuffled order stays fixed for
	 * this view.
	 */
	private List<Long> mArrCategories;

	public FullscreenAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FullscreenAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FullscreenAnimationView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		inflate(getContext(), R.layout.fragment_fullscreen_animation, this);
		ButterKnife.inject(this);

		mActionBar.setBackgroundColor(getResources().getColor(R.color.transparent));
		mActionBar.setSeparatorVisibility(View.INVISIBLE);
		// The left close icon calls close, which hides the overlay and discards every pending
		// showLoading at once.
		mActionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		FontMan.setLight(mMessage);
		// Starts at once with no delay; ticks are skipped while the view is not VISIBLE, so the
		// timer costs little when hidden. It runs while the view is attached to a window.
		mTimer.scheduleAtFixedRate(mTickTask, 0, 300);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A cancelled Timer or TimerTask cannot be scheduled again, so a view attached again gets
		// a new timer with a new task that runs the same tick.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					mTickTask.run();
				}
			}, 0, 300);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The timer thread holds this view and its activity, so it stops with the window.
		mTimer.cancel();
		mTimer = null;
	}

	public void close() {
		// Hides the overlay and drops the open showLoading calls, so the next showLoading shows
		// it again; the timer keeps running, and its ticks are skipped while hidden.
		mCounter = 0;
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Copies the fixed id array into a list and shuffles it once. Later calls return the same
	 * list, so ticks walk one random order repeatedly.
	 */
	private List<Long> getCategories() {
		if(mArrCategories == null) {
			Long[] arr = new Long[]{102l,103l,104l,105l,106l,107l,108l,109l,110l,111l,112l,113l,114l,115l,116l,117l,118l,
					119l,120l,121l,122l,328l,451l,456l,458l,463l,464l,465l,476l,477l,479l,504l,135l,136l,137l,138l,139l,
					140l,141l,142l,143l,144l,145l,146l,147l,213l,452l,468l,470l,480l,490l,497l,498l,123l,124l,125l,126l,
					127l,128l,129l,130l,131l,132l,133l,134l,334l,335l,481l,483l,484l,277l,278l,279l,280l,281l,282l,283l,
					284l,285l,286l,287l,288l,289l,290l,291l,292l,293l,294l,295l,296l,462l,472l,478l,305l,306l,307l,308l,
					309l,310l,311l,312l,313l,314l,315l,316l,317l,318l,319l,320l,473l,254l,255l,256l,257l,258l,259l,260l,
					261l,262l,263l,264l,265l,266l,267l,268l,269l,270l,271l,272l,229l,230l,231l,232l,233l,234l,235l,236l,
					237l,238l,239l,240l,241l,242l,243l,244l,245l,246l,247l,248l,249l,250l,251l,252l,253l,448l,449l,466l,
					482l,485l,486l,508l,194l,195l,196l,197l,198l,199l,200l,201l,202l,203l,204l,205l,206l,207l,208l,209l,
					210l,211l,212l,214l,215l,338l,475l,487l,491l,216l,217l,218l,219l,220l,221l,222l,223l,224l,225l,226l,
					227l,228l,509l,168l,169l,170l,171l,172l,173l,174l,175l,176l,177l,178l,179l,180l,181l,182l,183l,184l,
					185l,186l,187l,323l,330l,454l,461l,489l,492l,493l,494l,495l,496l,502l,503l,510l,188l,189l,190l,191l,
					192l,193l,337l,474l,499l,500l,501l,297l,298l,299l,300l,301l,302l,303l,304l,342l,343l,453l,467l,505l,
					506l,507l,511l,273l,274l,275l,276l,339l,340l,471l};

			mArrCategories = new ArrayList<>();
			mArrCategories.addAll(Arrays.asList(arr));

			Collections.shuffle(mArrCategories);
		}
		return mArrCategories;
	}

	/**
	 * Runs on the timer's own thread. It only checks the activity and the visibility there, and
	 * moves all view changes onto the UI thread.
	 */
	TimerTask mTickTask = new TimerTask() {
		public void run() {
			if(MainActivity.getInstance() == null || getVisibility() != View.VISIBLE)
				return;
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					// The same color is used for the background and the border, so the icon sits
					// in a ring of its category's color.
					Long categoryId = getCategories().get(mCurrentIndex);
					int color = CategoryColorMan.getInstance().getColor(categoryId);
					mLoading.setImageBitmap(CategoryMapping.getBitmapByCategoryId(categoryId));
					mLoading.setBackgroundColor(color);
					mLoading.setBorderColor(color);

					// Wraps the index: with n ids, index n-1 advances to n and is reset to 0.
					mCurrentIndex++;
					if (mCurrentIndex == getCategories().size())
						mCurrentIndex = 0;
				}
			});
		}
	};

	/**
	 * Calling showLoading("A") and then showLoading("B") keeps the text "A" and leaves the count
	 * at 2. One hideLoading keeps the overlay up, and a second hides it.
	 */
	public void showLoading(String message) {
		if (mCounter == 0) {
			mLoading.setVisibility(View.VISIBLE);
			mMessage.setText(message);
			setVisibility(View.VISIBLE);
		}
		mCounter++;
	}

	/**
	 * An extra hideLoading at a count of 0 leaves the count at 0 and still hides the overlay.
	 */
	public void hideLoading() {
		if (mCounter > 0)
			mCounter--;

		if (mCounter == 0) {
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Gives callers the message view, so they can change its text while the overlay is up.
	 */
	public TextView getMessage() {
		return mMessage;
	}
}
