/*
 * Binds the action bar, the rounded loading image and the message text of a
 * FullscreenAnimationView to their ids. Each view is required and cast to its field type. reset
 * nulls all three fields.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class FullscreenAnimationView$$ViewInjector<T extends FullscreenAnimationView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.message, "field 'mMessage'");
  }

  /**
   * Nulls the same three fields that inject set.
   */
  @Override public void reset(T target) {
    target.mActionBar = null;
    target.mLoading = null;
    target.mMessage = null;
  }
}
