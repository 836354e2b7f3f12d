/*
 * Binds the four header views of an ExperienceListAdapter.HeaderViewHolder through ButterKnife's
 * Finder. Each id is looked up as a required view and cast to its field's type, and the quoted
 * description names the field in the failure message. reset clears the same four fields, so the
 * holder stops referring to the views.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ExperienceListAdapter$HeaderViewHolder$$ViewInjector<T extends ExperienceListAdapter.HeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.place_icon, "field 'mPlaceIcon'");
    target.mPlaceIcon = finder.castView(view, R.id.place_icon, "field 'mPlaceIcon'");
    view = finder.findRequiredView(source, R.id.place_name, "field 'mPlaceName'");
    target.mPlaceName = finder.castView(view, R.id.place_name, "field 'mPlaceName'");
    view = finder.findRequiredView(source, R.id.place_detail, "field 'mPlaceDetail'");
    target.mPlaceDetail = finder.castView(view, R.id.place_detail, "field 'mPlaceDetail'");
    view = finder.findRequiredView(source, R.id.place_distance, "field 'mPlaceDistance'");
    target.mPlaceDistance = finder.castView(view, R.id.place_distance, "field 'mPlaceDistance'");
  }

  /**
   * Clears exactly the fields that inject sets, so a field added to one method must be added to
   * the other.
   */
  @Override public void reset(T target) {
    target.mPlaceIcon = null;
    target.mPlaceName = null;
    target.mPlaceDetail = null;
    target.mPlaceDistance = null;
  }
}
