/*
 * Binds the notifications screen's action bar, list and loading view to its fields;
 * NotificationsFragment calls reset from onDestroyView, which nulls all three again.
 */
package com.ralvotec.heyletsapp.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class NotificationsFragment$$ViewInjector<T extends com.ralvotec.heyletsapp.fragments.NotificationsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoading'");
    target.mLoading = view;
  }

  @Override public void reset(T target) {
    target.mActionBar = null;
    target.mListView = null;
    target.mLoading = null;
  }
}
