/*
 * A two-tab view that switches between a category filter and a location filter. On construction it
 * inflates its layout, binds its views and adds one fragment to each container through the
 * activity's fragment manager, and then selects the category tab. onCategoryLocationClick is
 * called from init and from the bound click listeners. It keeps at most one button selected and at
 * most one container visible. The view depends on MainActivity.getInstance() being set before it
 * is built.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.ExperienceLocationFilterFragment;
import com.ralvotec.heyletsapp.fragments.FilterCategoriesFragment;
import com.ralvotec.heyletsapp.models.HLCategory;

public class FilterSelector extends LinearLayout {

	/**
	 * Holds the child-category fragment when a parent category has been picked, and the plain
	 * category fragment otherwise.
	 */
	Fragment categoriesFragment;

	@InjectView(R.id.buttonCategory) Button mCategoryButton;
	@InjectView(R.id.buttonLocation) Button mLocationButton;
	@InjectView(R.id.categoryContainer) View mCategoryContainer;
	@InjectView(R.id.locationContainer) View mLocationContainer;
	@InjectView(R.id.header) LinearLayout mHeader;
	@InjectView(R.id.content) FrameLayout mContent;

	public FilterSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FilterSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterSelector(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflation must come before ButterKnife.inject, because inject looks the ids up among the
	 * children that inflate just added.
	 */
	private void init(Context context) {

		inflate(getContext(), R.layout.view_filter_selector, this);
		ButterKnife.inject(this);

		HLCategory activeParentCategory = MainActivity.getInstance().getPickedParentCategoryForFilter();
		// With a picked parent, the fragment is built from that parent's id. With no pick, the
		// no-argument fragment is used.
		if (activeParentCategory != null) {
			categoriesFragment = FilterCategoriesFragment.newChildCategoriesFilterFragment(activeParentCategory.getCategoryID());
		} else {
			categoriesFragment = new FilterCategoriesFragment();
		}
		// The fragment manager resolves the container id in the activity's view hierarchy when the
		// committed transaction runs, so this view must be attached to that activity by then.
		FragmentTransaction transaction = MainActivity.getInstance().getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.categoryContainer, categoriesFragment);
		transaction.commit();

		ExperienceLocationFilterFragment locFilter = new ExperienceLocationFilterFragment();
		transaction = MainActivity.getInstance().getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.locationContainer, locFilter);
		transaction.commit();

		// Starts on the category tab, so the location container begins INVISIBLE.
		onCategoryLocationClick(mCategoryButton);
	}

	@OnClick({R.id.buttonCategory, R.id.buttonLocation})
	void onCategoryLocationClick(View v) {

		// With v = mLocationButton, the category button is deselected, the location button is
		// selected, the category container is INVISIBLE and the location container is VISIBLE. Any
		// other view deselects both buttons and hides both containers. INVISIBLE keeps each
		// container's space, so the layout does not shift when the tabs switch.
		mCategoryButton.setSelected(v == mCategoryButton);
		mLocationButton.setSelected(v == mLocationButton);
		mCategoryContainer.setVisibility(v == mCategoryButton ? View.VISIBLE : View.INVISIBLE);
		mLocationContainer.setVisibility((v == mLocationButton ? View.VISIBLE : View.INVISIBLE));
	}
}
