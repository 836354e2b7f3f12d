/*
 * Wires the views of one comment row into an ExperienceCommentsAdapter.ViewHolder. inject finds
 * each view by id in the given source and fails when one is absent. It stores the image, three
 * text views and retry button on the holder, and attaches click listeners that forward to
 * onRetryClick and onActionsClick. reset nulls the stored view fields but leaves the listeners
 * attached to the views.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ExperienceCommentsAdapter$ViewHolder$$ViewInjector<T extends ExperienceCommentsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageViewCommenter, "field 'imageViewCommenter'");
    target.imageViewCommenter = finder.castView(view, R.id.imageViewCommenter, "field 'imageViewCommenter'");

    view = finder.findRequiredView(source, R.id.textViewCommentBody, "field 'textViewCommentBody'");
    target.textViewCommentBody = finder.castView(view, R.id.textViewCommentBody, "field 'textViewCommentBody'");

    view = finder.findRequiredView(source, R.id.textViewCommenterName, "field 'textViewCommenterName'");
    target.textViewCommenterName = finder.castView(view, R.id.textViewCommenterName, "field 'textViewCommenterName'");

    view = finder.findRequiredView(source, R.id.textViewCommentDate, "field 'textViewCommentDate'");
    target.textViewCommentDate = finder.castView(view, R.id.textViewCommentDate, "field 'textViewCommentDate'");

    view = finder.findRequiredView(source, R.id.buttonRetry, "field 'buttonRetryCommentPosting' and method 'onRetryClick'");
    target.buttonRetryCommentPosting = finder.castView(view, R.id.buttonRetry, "field 'buttonRetryCommentPosting'");
    // The retry view is both stored and given a debouncing listener, which suppresses rapid
    // repeated clicks before calling the holder's retry handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRetryClick(p0);
      }
    });

    // The action button is needed only for its click, so no field keeps it and reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.buttonCommentAction, "method 'onActionsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onActionsClick(p0);
      }
    });
  }

  @Override public void reset(T target) {
    target.imageViewCommenter = null;
    target.textViewCommentBody = null;
    target.textViewCommenterName = null;
    target.textViewCommentDate = null;
    target.buttonRetryCommentPosting = null;
  }
}
