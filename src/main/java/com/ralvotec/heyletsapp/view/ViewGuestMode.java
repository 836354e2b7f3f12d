/*
 * Guest prompt offering three ways in. Sign-up and login each open a dialog fragment on
 * MainActivity's fragment manager, and the Facebook button starts a Facebook login through
 * UserProfileMan. Callers use setup to choose the logo, its circle tint and the info text for the
 * feature being gated.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.InterestsFragment;
import com.ralvotec.heyletsapp.fragments.LoginFragment;
import com.ralvotec.heyletsapp.fragments.SignUpFragment;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLMember;

public class ViewGuestMode extends RelativeLayout {

    @InjectView(R.id.logo)
    ImageView mLogo;

    @InjectView(R.id.info)
    TextView mInfo;

    @InjectView(R.id.sign_up_text)
    TextView mSignUpText;

    @InjectView(R.id.facebook_text)
    TextView mFacebookText;

    @InjectView(R.id.login)
    TextView mLogin;

    public ViewGuestMode(Context context) {
        super(context);
        init(context);
    }

    public ViewGuestMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewGuestMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.view_guest_mode, this);
        ButterKnife.inject(this);

        // All four text views share the light font.
        FontMan.setLight(mInfo, mSignUpText, mFacebookText, mLogin);
    }

    /**
     * All three arguments are resource ids. The colour id is resolved here and then applied as a
     * MULTIPLY filter on the logo's existing background, so the layout must give the logo a
     * background.
     */
    public void setup(int logoResId, int circleColorResId, int stringResId) {
        mLogo.setImageResource(logoResId);
        mLogo.getBackground().setColorFilter(getContext().getResources().getColor(circleColorResId), PorterDuff.Mode.MULTIPLY);
        mInfo.setText(stringResId);
    }

    @OnClick(R.id.sign_up)
    void signUp() {
        SignUpFragment fragment = new SignUpFragment();
        fragment.show(MainActivity.getInstance().getSupportFragmentManager(), null);
    }

    @OnClick(R.id.facebook)
    void loginFacebook() {
        UserProfileMan.getInstance().loginWithFacebook(MainActivity.getInstance());

        // After a successful login, a user who came from Facebook and has not chosen an interest
        // is sent to InterestsFragment; other successful logins need nothing from this view.
        UserProfileMan.UserProfileManListener profileManListener = new UserProfileMan.UserProfileManListener() {
            @Override
            public void loginSucceededWithValue(HLMember loggedInUser) {
                if(UserProfileMan.getInstance().isLoggedUserFromFacebook()
                        && !UserProfileMan.getInstance().hasSelectedInterest())
                {
                    MainActivity.getInstance().addFragment(InterestsFragment.instantiate(false), false);
                }
            }
        };

        UserProfileMan.getInstance().setUserProfileManListener(profileManListener);
    }

    @OnClick(R.id.login)
    void onMemberSignIn() {
        // Same pattern as signUp: each tap builds a new LoginFragment and shows it as a dialog
        // with no tag.
        LoginFragment fragment = new LoginFragment();
        fragment.show(MainActivity.getInstance().getSupportFragmentManager(), null);
    }
}
