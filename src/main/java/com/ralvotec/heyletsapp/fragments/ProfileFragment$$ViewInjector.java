/*
 * Binds the profile screen's four views: action bar, header, swipe pager and loading view. Each is
 * looked up by id in the source and cast into the target's matching field, with no click bindings.
 * reset sets the same four fields back to null.
 */
package com.ralvotec.heyletsapp.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.LoadingView;
import com.ralvotec.heyletsapp.view.ProfileHeaderView;
import com.ralvotec.heyletsapp.view.SwipeViewPager;

public class ProfileFragment$$ViewInjector<T extends com.ralvotec.heyletsapp.fragments.ProfileFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.viewProfileHeader, "field 'mHeaderView'");
    target.mHeaderView = finder.castView(view, R.id.viewProfileHeader, "field 'mHeaderView'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loading_view, "field 'mLoadingView'");
  }

  /**
   * These must match the fields set in inject; a field injected there but left out here would keep
   * its view after reset.
   */
  @Override public void reset(T target) {
    target.mActionBar = null;
    target.mHeaderView = null;
    target.mViewPager = null;
    target.mLoadingView = null;
  }
}
