/*
 * Binds the place selector fragment's views from its inflated layout. It looks up the address list
 * and the action bar by id and casts each into the target's field. The current-location button is
 * wired to a debounced click that calls the target's handler. reset clears the two fields but
 * leaves the click listener on the button.
 */
package com.ralvotec.heyletsapp.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.view.ActionBar;

public class PlaceSelectorFragment$$ViewInjector<T extends com.ralvotec.heyletsapp.fragments.PlaceSelectorFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerviewAddresses, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerviewAddresses, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.buttonUseCurrentLocation, "method 'onButtonUseCurrentLocation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onButtonUseCurrentLocation(p0);
        }
      });
  }

  /**
   * Only the two fields are cleared here, because the button is never stored in a field and so has
   * nothing to null.
   */
  @Override public void reset(T target) {
    target.mRecyclerView = null;
    target.mActionBar = null;
  }
}
