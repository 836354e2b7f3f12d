/*
 * Binds the progress ring and the profile image of a MemberProfileLarge by resource id, each
 * lookup being required and cast to the field's type; reset nulls both fields again.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class MemberProfileLarge$$ViewInjector<T extends MemberProfileLarge> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.member_profile, "field 'mMemberProfile'");
    target.mMemberProfile = finder.castView(view, R.id.member_profile, "field 'mMemberProfile'");
  }

  /**
   * Clears only the two bound fields, leaving the views themselves untouched.
   */
  @Override public void reset(T target) {
    target.mProgress = null;
    target.mMemberProfile = null;
  }
}
