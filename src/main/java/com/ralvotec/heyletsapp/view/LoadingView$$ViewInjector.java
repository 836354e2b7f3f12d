/*
 * Binds the five children of a LoadingView to their ids: the loading image, the error message
 * text, and the empty-state logo, title and description. Each view is required and cast to its
 * field type. reset nulls the same five fields, so the view no longer holds them.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

/**
 * Generic over T so that one injector also serves subclasses of LoadingView.
 */
public class LoadingView$$ViewInjector<T extends LoadingView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.message, "field 'mMessage'");
    view = finder.findRequiredView(source, R.id.empty_logo, "field 'mEmptyLogo'");
    target.mEmptyLogo = finder.castView(view, R.id.empty_logo, "field 'mEmptyLogo'");
    view = finder.findRequiredView(source, R.id.empty_title, "field 'mEmptyTitle'");
    target.mEmptyTitle = finder.castView(view, R.id.empty_title, "field 'mEmptyTitle'");
    view = finder.findRequiredView(source, R.id.empty_desc, "field 'mEmptyDesc'");
    target.mEmptyDesc = finder.castView(view, R.id.empty_desc, "field 'mEmptyDesc'");
  }

  @Override public void reset(T target) {
    target.mLoading = null;
    target.mMessage = null;
    target.mEmptyLogo = null;
    target.mEmptyTitle = null;
    target.mEmptyDesc = null;
  }
}
