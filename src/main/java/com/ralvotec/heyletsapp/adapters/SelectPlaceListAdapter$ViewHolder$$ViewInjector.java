/*
 * Binds the five child views of a place row to the matching fields of a
 * SelectPlaceListAdapter.ViewHolder, and clears them again. inject looks up each id in source
 * through the finder and casts the view to the field's type. reset sets the same five fields to
 * null so the holder no longer refers to that row's views.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

// Generated code from Butter Knife. Do not modify!
public class SelectPlaceListAdapter$ViewHolder$$ViewInjector<T extends com.ralvotec.heyletsapp.adapters.SelectPlaceListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: if the row layout lacks one of these ids, the Butter Knife finder
    // throws, and the description string names the field it was filling.
    view = finder.findRequiredView(source, R.id.place_category_icon, "field 'mCategoryIcon'");
    target.mCategoryIcon = (RoundedImageView) finder.castView(view, R.id.place_category_icon, "field 'mCategoryIcon'");
    view = finder.findRequiredView(source, R.id.place_name, "field 'mPlaceName'");
    target.mPlaceName = (TextView) finder.castView(view, R.id.place_name, "field 'mPlaceName'");
    view = finder.findRequiredView(source, R.id.place_address, "field 'mPlaceAddress'");
    target.mPlaceAddress = (TextView) finder.castView(view, R.id.place_address, "field 'mPlaceAddress'");
    view = finder.findRequiredView(source, R.id.place_category, "field 'mPlaceCategory'");
    target.mPlaceCategory = (TextView) finder.castView(view, R.id.place_category, "field 'mPlaceCategory'");
    view = finder.findRequiredView(source, R.id.place_distance, "field 'mPlaceDistance'");
    target.mPlaceDistance = (TextView) finder.castView(view, R.id.place_distance, "field 'mPlaceDistance'");
  }

  @Override public void reset(T target) {
    target.mCategoryIcon = null;
    target.mPlaceName = null;
    target.mPlaceAddress = null;
    target.mPlaceCategory = null;
    target.mPlaceDistance = null;
  }
}
