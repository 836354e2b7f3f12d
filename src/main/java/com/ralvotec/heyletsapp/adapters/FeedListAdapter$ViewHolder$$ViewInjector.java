/*
 * Binds the feed row holder to its row view: each required view is looked up by id, cast to its
 * field's type and stored on the holder. The icon also gets a debounced click listener that
 * forwards to openProfile. reset clears the three stored views so the holder no longer references
 * the row.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class FeedListAdapter$ViewHolder$$ViewInjector<T extends FeedListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'mIcon' and method 'openProfile'");
    target.mIcon = finder.castView(view, R.id.icon, "field 'mIcon'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openProfile(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.message, "field 'mMessage'");
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
  }

  @Override public void reset(T target) {
    target.mIcon = null;
    target.mMessage = null;
    target.mDate = null;
  }
}
