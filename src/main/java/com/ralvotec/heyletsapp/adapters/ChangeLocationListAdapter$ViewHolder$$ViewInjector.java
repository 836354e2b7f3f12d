/*
 * Binds the name text view of a location row onto a ChangeLocationListAdapter.ViewHolder. inject
 * looks the view up by id in the given source and fails when it is absent, and reset clears the
 * field again.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class ChangeLocationListAdapter$ViewHolder$$ViewInjector<T extends ChangeLocationListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewLocationName, "field 'textViewLocationName'");
    target.textViewLocationName = finder.castView(view, R.id.textViewLocationName, "field 'textViewLocationName'");
  }

  @Override public void reset(T target) {
    target.textViewLocationName = null;
  }
}
