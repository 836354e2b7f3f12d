/*
 * Binds the comment EditText and post Button of a ViewCommentsEditor and routes taps on the button
 * to buttonPostClicked. reset nulls both fields but leaves the click listener on the view.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;

public class ViewCommentsEditor$$ViewInjector<T extends ViewCommentsEditor> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text_comment_body, "field 'mEditTextCommentBody'");
    target.mEditTextCommentBody = finder.castView(view, R.id.edit_text_comment_body, "field 'mEditTextCommentBody'");
    view = finder.findRequiredView(source, R.id.button_comment_post, "field 'mButtonPostComment' and method 'buttonPostClicked'");
    target.mButtonPostComment = finder.castView(view, R.id.button_comment_post, "field 'mButtonPostComment'");
    // DebouncingOnClickListener ignores taps repeated before the main thread re-enables it, so a
    // quick double tap reaches buttonPostClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.buttonPostClicked();
      }
    });
  }

  @Override public void reset(T target) {
    target.mEditTextCommentBody = null;
    target.mButtonPostComment = null;
  }
}
