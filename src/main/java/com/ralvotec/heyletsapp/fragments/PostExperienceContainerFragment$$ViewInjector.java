/*
 * Binds the views of the experience-posting fragment's layout onto its fields, wires its click
 * handlers, and clears those fields again on reset. inject looks up each id in source through the
 * finder, casts the view to the field's type and stores it on the target. Four of the views also
 * get a DebouncingOnClickListener that forwards the click to a method of the target. reset is
 * meant for when the view hierarchy is torn down, so the fragment stops holding views from a
 * discarded layout.
 */
package com.ralvotec.heyletsapp.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.ExperienceDescriptionView;
import com.ralvotec.heyletsapp.view.PickerView;

public class PostExperienceContainerFragment$$ViewInjector<T extends com.ralvotec.heyletsapp.fragments.PostExperienceContainerFragment> implements ButterKnife.Injector<T> {
    /**
     * Every lookup goes through findRequiredView, so a layout lacking any of these ids stops
     * injection with an error naming the field (and the method, where one is bound) from the
     * description string, instead of leaving a field null. The same local view is reused for each
     * lookup, and a listener is attached to it right after its field is set.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
        target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
        view = finder.findRequiredView(source, R.id.placeButton, "field 'mPlaceButton' and method 'onPlaceButton'");
        target.mPlaceButton = finder.castView(view, R.id.placeButton, "field 'mPlaceButton'");
        // Clicks on the place button reach onPlaceButton through a debouncing listener, so a rapid
        // second tap is not dispatched as a second call.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onPlaceButton();
                    }
                });
        view = finder.findRequiredView(source, R.id.textViewNear, "field 'textViewNear'");
        target.textViewNear = finder.castView(view, R.id.textViewNear, "field 'textViewNear'");
        view = finder.findRequiredView(source, R.id.textViewLocationName, "field 'textViewLocationName'");
        target.textViewLocationName = finder.castView(view, R.id.textViewLocationName, "field 'textViewLocationName'");
        view = finder.findRequiredView(source, R.id.imageViewRightArrow, "field 'imageViewRightArrow'");
        target.imageViewRightArrow = finder.castView(view, R.id.imageViewRightArrow, "field 'imageViewRightArrow'");
        view = finder.findRequiredView(source, R.id.layoutChangeLocation, "field 'layoutChangeLocation' and method 'onChangeLocationClicked'");
        target.layoutChangeLocation = finder.castView(view, R.id.layoutChangeLocation, "field 'layoutChangeLocation'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        // Unlike the other three handlers, this one passes the clicked view on,
                        // because onChangeLocationClicked takes it as a parameter.
                        target.onChangeLocationClicked(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.experience_description, "field 'mDescription'");
        target.mDescription = finder.castView(view, R.id.experience_description, "field 'mDescription'");
        view = finder.findRequiredView(source, R.id.photo_container, "field 'mPhotoContainer'");
        // The photo containers, the category row and both separators are plain View fields, so
        // they are assigned without a cast.
        target.mPhotoContainer = view;
        view = finder.findRequiredView(source, R.id.no_photo_container, "field 'mNoPhotoContainer'");
        target.mNoPhotoContainer = view;
        view = finder.findRequiredView(source, R.id.photo_thumb, "field 'mPhotoThumb'");
        target.mPhotoThumb = finder.castView(view, R.id.photo_thumb, "field 'mPhotoThumb'");
        view = finder.findRequiredView(source, R.id.categoryPicker, "field 'mCategoryPicker'");
        target.mCategoryPicker = finder.castView(view, R.id.categoryPicker, "field 'mCategoryPicker'");
        view = finder.findRequiredView(source, R.id.categoryImage, "field 'mCategoryImage'");
        target.mCategoryImage = finder.castView(view, R.id.categoryImage, "field 'mCategoryImage'");
        view = finder.findRequiredView(source, R.id.categoryButton, "field 'mCategoryButton' and method 'onCategoryButton'");
        target.mCategoryButton = finder.castView(view, R.id.categoryButton, "field 'mCategoryButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onCategoryButton();
                    }
                });
        view = finder.findRequiredView(source, R.id.category, "field 'mCategoryContainer'");
        target.mCategoryContainer = view;
        view = finder.findRequiredView(source, R.id.takePhotoButton, "field 'mTakePhotoButton' and method 'onTakePhoto'");
        target.mTakePhotoButton = finder.castView(view, R.id.takePhotoButton, "field 'mTakePhotoButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onTakePhoto();
                    }
                });
        view = finder.findRequiredView(source, R.id.locationCategorySeparator, "field 'mCategorySeparator'");
        target.mCategorySeparator = view;
        view = finder.findRequiredView(source, R.id.locationCategorySeparatorBottom, "field 'mCategorySeparatorBottom'");
        target.mCategorySeparatorBottom = view;
    }

    /**
     * Sets each of the 17 fields that inject assigns back to null. Listeners are not removed here;
     * they stay on the old views.
     */
    @Override public void reset(T target) {
        target.mActionBar = null;
        target.mPlaceButton = null;
        target.textViewNear = null;
        target.textViewLocationName = null;
        target.imageViewRightArrow = null;
        target.layoutChangeLocation = null;
        target.mDescription = null;
        target.mPhotoContainer = null;
        target.mNoPhotoContainer = null;
        target.mPhotoThumb = null;
        target.mCategoryPicker = null;
        target.mCategoryImage = null;
        target.mCategoryButton = null;
        target.mCategoryContainer = null;
        target.mTakePhotoButton = null;
        target.mCategorySeparator = null;
        target.mCategorySeparatorBottom = null;
    }
}
