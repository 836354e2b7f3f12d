/*
 * A list row for one notification preference, with a title and optional alert and mail toggle
 * icons. It binds its children once inflation finishes; update fills the row, hiding each icon
 * whose sub-preference is null and drawing its stored state. A click flips the icon and writes the
 * new state into the matching sub-preference, but only when update passed an enabled adapter;
 * before any update the row ignores clicks.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.NotificationsFragment;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * This is VIEW class which represent the NotificationsListViewAdapter.Preference
 *
 * It shows the preference and toggles its alert and mail selections
 *
 */
public class NotificationsItem extends FrameLayout
{
    /**
     * Set by update and read by the click handlers to store toggled states.
     */
    NotificationsFragment.NotificationsListViewAdapter.Preference mPreference;

    @InjectView(R.id.title) TextView mTitle;
    @InjectView(R.id.alert_icon) RoundedImageView mAlertIcon;
    @InjectView(R.id.mail_icon) RoundedImageView mMailIcon;

    private boolean mEnabled = false;

    public NotificationsItem(Context context)
    {
        super(context);
    }

    public NotificationsItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NotificationsItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The icon is chosen by identity: mAlertIcon gets the alert drawables, any other view the mail
     * ones. The view's own selected flag is updated too, since the click handlers read it back.
     */
    void setSelected(RoundedImageView roundedImageView, boolean selected)
    {
        int idIconOn = roundedImageView == mAlertIcon ? R.drawable.alert_on : R.drawable.email_on;
        int idIconOff = roundedImageView == mAlertIcon ? R.drawable.alert_off : R.drawable.email_off;

        roundedImageView.setSelected(selected);
        roundedImageView.setBackgroundColor(MainActivity.getInstance().getResources().getColor(!selected ? R.color.text_color_secondary : R.color.white));
        roundedImageView.setImageResource(selected ? idIconOff : idIconOn );
    }

    @OnClick(R.id.alert_icon)
    void onAlertClick()
    {
        if(mEnabled)
        {
            // The view's selected flag holds the current state, so it has to match the preference,
            // which update ensures.
            boolean isSelected = !mAlertIcon.isSelected();
            setSelected(mAlertIcon, isSelected);

            // The null check mirrors update, which hides the icon when this sub-preference is
            // absent.
            if(mPreference.mAlertPreference != null)
                mPreference.mAlertPreference.mIsSelected = isSelected;
        }
    }

    @OnClick(R.id.mail_icon)
    void onMailClick()
    {
        if(mEnabled)
        {
            boolean isSelected = !mMailIcon.isSelected();
            setSelected(mMailIcon, isSelected);

            if (mPreference.mMailPreference != null)
                mPreference.mMailPreference.mIsSelected = isSelected;
        }
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        // Binding happens here rather than in the constructors because the children exist only
        // once inflation of this view is finished.
        ButterKnife.inject(this);
        FontMan.setRegular(mTitle);
    }

    /**
     * Must come after inflation, as it uses the bound views.
     */
    public void update(NotificationsFragment.NotificationsListViewAdapter.Preference preference, boolean adapterEnabled)
    {
        mPreference = preference;
        mEnabled = adapterEnabled;

        mTitle.setText(preference.mTitle);

        mMailIcon.setVisibility(preference.mMailPreference != null ?
                VISIBLE : GONE);

        mAlertIcon.setVisibility(preference.mAlertPreference != null ?
                VISIBLE : GONE);

        if(preference.mMailPreference != null)
            setSelected(mMailIcon, preference.mMailPreference.mIsSelected);

        if(preference.mAlertPreference != null)
            setSelected(mAlertIcon, preference.mAlertPreference.mIsSelected);
    }
}
