/*
 * Wires the sharing dialog's five buttons to its click handlers. The Facebook, Twitter, email and
 * SMS buttons all call share, which tells them apart by view id, and the close button calls
 * closeSharing. Each listener is a Butter Knife DebouncingOnClickListener, which ignores clicks
 * that follow one another too quickly. No fields are bound, so reset has nothing to clear.
 */
package com.ralvotec.heyletsapp.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;

// Generated code from Butter Knife. Do not modify!
public class SharingFragment$$ViewInjector<T extends SharingFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes injection fail if any of these ids is absent from the inflated
    // layout.
    view = (View) finder.findRequiredView(source, R.id.btn_share_fb, "method 'share'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.share(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btn_share_twitter, "method 'share'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.share(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btn_share_email, "method 'share'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.share(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btn_share_sms, "method 'share'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.share(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btn_close_sharing, "method 'closeSharing'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.closeSharing(p0);
        }
      });
  }

  /**
   * Empty because inject stores nothing on the target; the listeners live on the views themselves.
   */
  @Override public void reset(T target) {
  }
}
