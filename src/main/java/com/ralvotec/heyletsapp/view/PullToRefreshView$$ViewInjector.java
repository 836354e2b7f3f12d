/*
 * Binds the R.id.loading view of a PullToRefreshView into its mLoading field on inject and clears
 * it on reset; a missing view makes findRequiredView throw, naming mLoading.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class PullToRefreshView$$ViewInjector<T extends PullToRefreshView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
  }

  @Override public void reset(T target) {
    target.mLoading = null;
  }
}
