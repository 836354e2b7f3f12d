/*
 * Shows a dialog where a user logs in with email and password, or asks for a password reset, by
 * switching between two containers in one layout. It registers with the application bus in
 * onCreate and unregisters in onDestroy, so the UserLoggedIn subscriber only fires while the
 * fragment exists. The submit icon reads whichever form is visible and hands the input to
 * UserProfileMan. A successful login closes the dialog one second after the event arrives.
 */
package com.ralvotec.heyletsapp.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.events.UserLoggedIn;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.util.Util;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.squareup.otto.Subscribe;

public class LoginFragment extends DialogFragment {
  @InjectView(R.id.action_bar) ActionBar actionBar;
  @InjectView(R.id.email) EditText editEmail;
  @InjectView(R.id.email_forgot) EditText editForgot;
  @InjectView(R.id.password) EditText editPassword;

  @InjectView(R.id.forgot_password) TextView forgotPassword;
  @InjectView(R.id.never_mind) TextView neverMind;

  @InjectView(R.id.loginContainer) View loginContainer;
  @InjectView(R.id.forgotContainer) View forgotContainer;

  public LoginFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAnimation);
    // Paired with unregister in onDestroy; without it userLoggedIn would never be called and the
    // dialog would not close after login.
    MainApplication.getBus().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_login, container, false);
    // Must run before any bound field is touched below, since the fields stay null until
    // injection.
    ButterKnife.inject(this, view);
    // The dialog always opens on the login form, even when its view is recreated while the reset
    // form was showing.
    forgotContainer.setVisibility(View.GONE);
    loginContainer.setVisibility(View.VISIBLE);

    // OR-ing adds the underline flag without clearing the paint flags the text view already has.
    forgotPassword.setPaintFlags(
        forgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    neverMind.setPaintFlags(
        neverMind.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    actionBar.setTitle("Login");
    actionBar.setBackgroundResource(R.color.white);
    actionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    actionBar.addIcon(R.drawable.submit, ActionBar.SIDE.RIGHT, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The visible container decides the action; onForgotPassword and onNeverMindPassword
        // always show exactly one of the two.
        if (loginContainer.getVisibility() == View.VISIBLE) {
          String email = editEmail.getText().toString();
          String password = editPassword.getText().toString();
          // If either field is empty, the tap does nothing and shows no message.
          if (email.length() > 0 && password.length() > 0) {
            Util.hideKeyboard(editEmail);
            UserProfileMan.getInstance().loginWithEmailAndPassword(email, password);
          }
        } else {
          String email = editForgot.getText().toString();
          if (email.length() > 0) {
            Util.hideKeyboard(editEmail);
            UserProfileMan.getInstance().forgotPassword(email, LoginFragment.this);
          }
        }

      }
    });
    return view;
  }

  @OnClick(R.id.forgot_password)
  void onForgotPassword() {
    loginContainer.setVisibility(View.GONE);
    forgotContainer.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.never_mind)
  void onNeverMindPassword() {
    loginContainer.setVisibility(View.VISIBLE);
    forgotContainer.setVisibility(View.GONE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    MainApplication.getBus().unregister(this);
  }

  @Subscribe
  public void userLoggedIn(UserLoggedIn notification) {
    // Waits 1000 ms before dismissing; the Handler posts to the looper of the thread that delivers
    // the event.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        dismiss();
      }
    }, 1000);

  }
}
