/*
 * Binds the views of a FilterSelector after its layout is inflated, and clears them again. inject
 * looks up each required id in the source, casts it to the field's type and stores it on the
 * target. Both selector buttons also get a click listener that forwards to the target's
 * onCategoryLocationClick, so one handler serves both buttons. reset nulls the same six fields, so
 * the target stops holding its views.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;

public class FilterSelector$$ViewInjector<T extends FilterSelector> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the message names the field and method,
    // so the layout ids and these fields must stay in step.
    view = finder.findRequiredView(source, R.id.buttonCategory, "field 'mCategoryButton' and method 'onCategoryLocationClick'");
    target.mCategoryButton = finder.castView(view, R.id.buttonCategory, "field 'mCategoryButton'");
    // Butter Knife's debouncing listener ignores clicks that come in quick succession, so a fast
    // double tap reaches the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCategoryLocationClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonLocation, "field 'mLocationButton' and method 'onCategoryLocationClick'");
    target.mLocationButton = finder.castView(view, R.id.buttonLocation, "field 'mLocationButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCategoryLocationClick(p0);
        }
      });
    // The containers are stored as plain View, so no cast is needed here.
    view = finder.findRequiredView(source, R.id.categoryContainer, "field 'mCategoryContainer'");
    target.mCategoryContainer = view;
    view = finder.findRequiredView(source, R.id.locationContainer, "field 'mLocationContainer'");
    target.mLocationContainer = view;
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
  }

  /**
   * Clears exactly the fields inject set, and in the same order.
   */
  @Override public void reset(T target) {
    target.mCategoryButton = null;
    target.mLocationButton = null;
    target.mCategoryContainer = null;
    target.mLocationContainer = null;
    target.mHeader = null;
    target.mContent = null;
  }
}
