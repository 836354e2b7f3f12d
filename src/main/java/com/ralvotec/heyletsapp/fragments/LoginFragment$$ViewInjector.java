/*
 * Binds the login dialog's views to its fields and connects two tapped links to its methods that
 * switch between the login and password-reset forms. inject must run on the inflated layout before
 * any of those fields is read, and reset clears the same fields again.
 */
package com.ralvotec.heyletsapp.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;

public class LoginFragment$$ViewInjector<T extends com.ralvotec.heyletsapp.fragments.LoginFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up as required, and the quoted description names the field, and where
   * present the method, so that a missing id in the layout is reported against the binding that
   * needed it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_bar, "field 'actionBar'");
    target.actionBar = finder.castView(view, R.id.action_bar, "field 'actionBar'");
    view = finder.findRequiredView(source, R.id.email, "field 'editEmail'");
    target.editEmail = finder.castView(view, R.id.email, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.email_forgot, "field 'editForgot'");
    target.editForgot = finder.castView(view, R.id.email_forgot, "field 'editForgot'");
    view = finder.findRequiredView(source, R.id.password, "field 'editPassword'");
    target.editPassword = finder.castView(view, R.id.password, "field 'editPassword'");
    view = finder.findRequiredView(source, R.id.forgot_password, "field 'forgotPassword' and method 'onForgotPassword'");
    target.forgotPassword = finder.castView(view, R.id.forgot_password, "field 'forgotPassword'");
    // The debouncing listener drops a repeat tap that arrives before the previous click has been
    // handled, so one quick double tap does not toggle the forms twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onForgotPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.never_mind, "field 'neverMind' and method 'onNeverMindPassword'");
    target.neverMind = finder.castView(view, R.id.never_mind, "field 'neverMind'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNeverMindPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.loginContainer, "field 'loginContainer'");
    // The two containers are stored as plain View, so unlike the fields above no cast is needed.
    target.loginContainer = view;
    view = finder.findRequiredView(source, R.id.forgotContainer, "field 'forgotContainer'");
    target.forgotContainer = view;
  }

  /**
   * Clears every reference that inject set, so the target no longer holds views from a layout that
   * has been torn down.
   */
  @Override public void reset(T target) {
    target.actionBar = null;
    target.editEmail = null;
    target.editForgot = null;
    target.editPassword = null;
    target.forgotPassword = null;
    target.neverMind = null;
    target.loginContainer = null;
    target.forgotContainer = null;
  }
}
