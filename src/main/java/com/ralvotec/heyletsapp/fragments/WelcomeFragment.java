/*
 * Shows the login choices. Email sign-up and member sign-in open dialog fragments, Facebook login
 * goes through UserProfileMan, and browsing as a guest prepares the main UI directly. A
 * UserProfileMan listener registered in onResume handles the login result. On success it prepares
 * the UI, adds the interests screen for Facebook users who have not yet chosen interests, and
 * shows the tab bar; on failure it shows an error message. Screen-shown and screen-closed events
 * go to Mixpanel.
 */
package com.ralvotec.heyletsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.MessageMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLMember;

public class WelcomeFragment extends Fragment {

    /**
     * Set to a new LoginFragment on each sign-in tap.
     */
    LoginFragment mLoginFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_welcome, container, false);
        ButterKnife.inject(this, root); // Has to be used in each fragment
        Mixpanel.getInstance().track("Login_Screen_Shown");

        FontMan.setLightByFind(root, R.id.signup_with_email, R.id.connect_with_facebook, R.id.browse_as_quest, R.id.member_sign_in);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume and cleared only in onDetach, so the listener stays registered while
        // the fragment is paused.
        UserProfileMan.getInstance().setUserProfileManListener(profileManListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        UserProfileMan.getInstance().setUserProfileManListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Mixpanel.getInstance().track("Login_Screen_Closed");
    }

    UserProfileMan.UserProfileManListener profileManListener = new UserProfileMan.UserProfileManListener(){

        @Override
        public void loginSucceededWithValue(HLMember loggedInUser) {
            MainActivity.getInstance().prepareUIAfterLogin();

            // Check to see if need to select Your Interest
            if (UserProfileMan.getInstance().isLoggedUserFromFacebook() && !UserProfileMan.getInstance().hasSelectedInterest()) {
                MainActivity.getInstance().addFragment(InterestsFragment.instantiate(false),false);
            }
            // Show tabbar
            MainActivity.getInstance().setTabBarVisibility(View.VISIBLE);
        }

        @Override
        public void loginFailedWithError(Throwable errorResponseObj) {
            // Runs UserProfileManListener's own failure handling before showing the message.
            super.loginFailedWithError(errorResponseObj);
            MessageMan.getInstance().showMessage(WelcomeFragment.this.getString(R.string.login_error), "RalvoTec Error");
        }
    };


    @OnClick(R.id.signup_with_email)
    void onSignupWithEmail() {
        SignUpFragment fragment = new SignUpFragment();
        fragment.show(getActivity().getSupportFragmentManager(), null);
        Mixpanel.getInstance().track("Manual_Signup_Pressed");
    }

    @OnClick(R.id.connect_with_facebook)
    void onConnectWithFacebook() {
        // The result comes back through profileManListener rather than here, so this call only
        // starts the login.
        UserProfileMan.getInstance().loginWithFacebook(getActivity());
        Mixpanel.getInstance().track("Facebook_Signup_Pressed");
    }

    @OnClick(R.id.browse_as_quest)
    void onBrowseAsGuest() {
        // Calls the same UI preparation as a successful login, but skips the interests check and
        // the tab bar call.
        MainActivity.getInstance().prepareUIAfterLogin();
    }

    @OnClick(R.id.member_sign_in)
    void onMemberSignIn() {
        mLoginFragment = new LoginFragment();
        mLoginFragment.show(getActivity().getSupportFragmentManager(), null);
    }
}
