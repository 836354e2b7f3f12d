/*
 * Wires a ViewGuestMode: five fields receive the logo, info, sign-up text, Facebook text and login
 * views, and three views get click handlers that call onMemberSignIn, signUp and loginFacebook.
 * The sign-up and Facebook views are looked up only for their clicks, so reset nulls just the five
 * fields.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;

public class ViewGuestMode$$ViewInjector<T extends ViewGuestMode> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.logo, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.info, "field 'mInfo'");
    target.mInfo = finder.castView(view, R.id.info, "field 'mInfo'");
    view = finder.findRequiredView(source, R.id.sign_up_text, "field 'mSignUpText'");
    target.mSignUpText = finder.castView(view, R.id.sign_up_text, "field 'mSignUpText'");
    view = finder.findRequiredView(source, R.id.facebook_text, "field 'mFacebookText'");
    target.mFacebookText = finder.castView(view, R.id.facebook_text, "field 'mFacebookText'");
    // The login view is both the mLogin field and the tap target for onMemberSignIn, so one lookup
    // covers both, and the description names both for the error message.
    view = finder.findRequiredView(source, R.id.login, "field 'mLogin' and method 'onMemberSignIn'");
    target.mLogin = finder.castView(view, R.id.login, "field 'mLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onMemberSignIn();
      }
    });
    // Each required lookup throws if the layout lacks the id, so every id here must exist in the
    // layout the view inflates.
    view = finder.findRequiredView(source, R.id.sign_up, "method 'signUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.signUp();
      }
    });
    view = finder.findRequiredView(source, R.id.facebook, "method 'loginFacebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.loginFacebook();
      }
    });
  }

  @Override public void reset(T target) {
    target.mLogo = null;
    target.mInfo = null;
    target.mSignUpText = null;
    target.mFacebookText = null;
    target.mLogin = null;
  }
}
