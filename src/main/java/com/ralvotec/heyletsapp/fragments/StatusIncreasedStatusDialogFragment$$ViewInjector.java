/*
 * Binds the status-share dialog's four views from the inflated layout to the fragment's fields,
 * and wires the share view's click to the fragment's share method. reset sets those fields back to
 * null, so the fragment holds no views once its view is gone.
 */
package com.ralvotec.heyletsapp.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.view.ActionBar;

public class StatusIncreasedStatusDialogFragment$$ViewInjector<T extends StatusIncreasedStatusDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.status_icon, "field 'mStatusIcon'");
    target.mStatusIcon = finder.castView(view, R.id.status_icon, "field 'mStatusIcon'");
    view = finder.findRequiredView(source, R.id.blurb, "field 'mBlurb'");
    target.mBlurb = finder.castView(view, R.id.blurb, "field 'mBlurb'");
    // The share view needs only one lookup, which serves both its field and its click binding.
    // findRequiredView fails with this description if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.share, "field 'mShare' and method 'share'");
    target.mShare = finder.castView(view, R.id.share, "field 'mShare'");
    // DebouncingOnClickListener ignores clicks that arrive before the previous click has been
    // handled, so a quick double tap calls share once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.share();
      }
    });
  }

  @Override public void reset(T target) {
    target.mActionBar = null;
    target.mStatusIcon = null;
    target.mBlurb = null;
    target.mShare = null;
  }
}
