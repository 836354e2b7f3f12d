/*
 * Finds the interest row's icon and name views by id and stores them in the holder; reset nulls
 * both.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class InterestsListAdapter$InterestsListItemViewHolder$$ViewInjector<T extends InterestsListAdapter.InterestsListItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, with the field name in its error.
    view = finder.findRequiredView(source, R.id.icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
  }

  @Override public void reset(T target) {
    target.mIcon = null;
    target.mName = null;
  }
}
