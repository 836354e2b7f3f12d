/*
 * Wires the welcome screen's four buttons to the fragment's sign-up, Facebook, guest and sign-in
 * handlers, each through a debouncing listener that ignores rapid repeat taps. No fields are
 * bound, so reset has nothing to clear.
 */
package com.ralvotec.heyletsapp.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;

public class WelcomeFragment$$ViewInjector<T extends WelcomeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the handler method when the id is missing, so
    // the layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.signup_with_email, "method 'onSignupWithEmail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSignupWithEmail();
      }
    });
    view = finder.findRequiredView(source, R.id.connect_with_facebook, "method 'onConnectWithFacebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConnectWithFacebook();
      }
    });
    view = finder.findRequiredView(source, R.id.browse_as_quest, "method 'onBrowseAsGuest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBrowseAsGuest();
      }
    });
    view = finder.findRequiredView(source, R.id.member_sign_in, "method 'onMemberSignIn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMemberSignIn();
      }
    });
  }

  @Override public void reset(T target) {
  }
}
