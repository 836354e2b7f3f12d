/*
 * Looks up the four views of a follow-list row by id, stores them in the holder's fields and
 * attaches click handlers. A tap on the row root calls openProfile, and a tap on the follow icon
 * calls changeFollow. reset clears the same four fields.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;

public class FollowListAdapter$FollowListItemViewHolder$$ViewInjector<T extends FollowListAdapter.FollowListItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If any of these ids is absent from the row layout, findRequiredView fails; the text names
    // the field and method for that error.
    view = finder.findRequiredView(source, R.id.root, "field 'mLayoutRoot' and method 'openProfile'");
    target.mLayoutRoot = finder.castView(view, R.id.root, "field 'mLayoutRoot'");
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // opens one profile.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openProfile(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.member_profile, "field 'mImageViewProfile'");
    target.mImageViewProfile = finder.castView(view, R.id.member_profile, "field 'mImageViewProfile'");
    view = finder.findRequiredView(source, R.id.name, "field 'mTextViewName'");
    target.mTextViewName = finder.castView(view, R.id.name, "field 'mTextViewName'");
    view = finder.findRequiredView(source, R.id.follow, "field 'mImageViewFollow' and method 'changeFollow'");
    target.mImageViewFollow = finder.castView(view, R.id.follow, "field 'mImageViewFollow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.changeFollow(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.mLayoutRoot = null;
    target.mImageViewProfile = null;
    target.mTextViewName = null;
    target.mImageViewFollow = null;
  }
}
