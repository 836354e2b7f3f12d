/*
 * Finds the place row's layout and text views by id, stores them in the holder and sends a tap on
 * the row layout to onItemClicked; reset nulls both fields.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;

public class PlaceSelectorListAdapter$PlaceSelectorItemViewHolder$$ViewInjector<T extends PlaceSelectorListAdapter.PlaceSelectorItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.placeSelectorItem, "field 'layoutItem' and method 'onItemClicked'");
    target.layoutItem = finder.castView(view, R.id.placeSelectorItem, "field 'layoutItem'");
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // posts one pick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onItemClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.textViewLocation, "field 'textViewLocation'");
    target.textViewLocation = finder.castView(view, R.id.textViewLocation, "field 'textViewLocation'");
  }

  /**
   * Clears the view references the holder kept.
   */
  @Override public void reset(T target) {
    target.layoutItem = null;
    target.textViewLocation = null;
  }
}
