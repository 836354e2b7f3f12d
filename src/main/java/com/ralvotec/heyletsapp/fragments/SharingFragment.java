/*
 * Shows a dialog for sharing one experience by Facebook, Twitter, email or SMS, and logs each
 * choice to Flurry and Mixpanel. createInstance stores the experience and its short URL on the new
 * instance, and share reads both when a button is pressed. For Facebook the fragment registers
 * itself as FacebookMan's share listener. Its success, cancel and failure callbacks each remove or
 * pop the dialog and then clear that listener.
 */
package com.ralvotec.heyletsapp.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.FacebookMan;
import com.ralvotec.heyletsapp.managers.MessageMan;
import com.ralvotec.heyletsapp.managers.TwitterMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLExperience;

import java.util.HashMap;

public class SharingFragment extends DialogFragment implements FacebookMan.FacebookShareListener {

    private String experienceUrl;
    private HLExperience experience;

    /**
     * experience must be non-null, because every share path reads experience.getId(); the URL
     * feeds the email and SMS texts.
     */
    public static SharingFragment createInstance(final HLExperience experience, final String experienceShortUrl) {
        SharingFragment sharingFragment = new SharingFragment();
        //Save url of the current experience for sharing options
        sharingFragment.setExperienceUrl(experienceShortUrl);

        sharingFragment.experience = experience;

        return sharingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog itself is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAnimation);
    }

    @OnClick({R.id.btn_share_fb, R.id.btn_share_twitter, R.id.btn_share_email, R.id.btn_share_sms})
    public void share(View v) {

        switch (v.getId()) {
            case R.id.btn_share_fb: {
                // The listener is set right after the dialog is requested; onShareSuccesfull,
                // onShareCancelled and onShareFailed later close this fragment and unset it.
                FacebookMan.getInstance().showShareDialog(experience);
                FacebookMan.getInstance().setFacebookShareListener(this);

                FlurryAgent.logEvent("Facebook_Post", new HashMap<String, String>() {{
                    put("type", "invite");
                    put("expId", experience.getId().toString());
                }});
                Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Share", "Facebook");
                break;
            }
            case R.id.btn_share_twitter: {
                // Twitter closes this dialog before handing off to TwitterMan, while Facebook
                // waits for its callbacks to close it.
                MainActivity.getInstance().popFragment(this);

                TwitterMan.getInstance().shareExperience(experience);

                FlurryAgent.logEvent("Twitter_Post", new HashMap<String, String>() {{
                    put("expId", experience.getId().toString());
                }});
                Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Share", "Twitter");
                break;
            }
            case R.id.btn_share_email: {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                // The message/rfc822 type limits the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_email_content, experience.getDescription(), experienceUrl));

                try {
                    // Analytics are logged only if the chooser starts; with no handler the toast
                    // is shown instead.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.share_email_chooser_title)));
                    FlurryAgent.logEvent("Email_Invite", new HashMap<String, String>() {{
                        put("expId", experience.getId().toString());
                    }});
                    Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Share", "Mail");

                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.share_email_no_client_error), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.btn_share_sms: {
                Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                // Targets the messaging app's compose screen, with sms_body prefilled from the
                // experience URL text.
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("sms_body", getString(R.string.share_sms_content, experienceUrl));
                startActivity(Intent.createChooser(smsIntent, getString(R.string.share_sms_chooser_title)));

                FlurryAgent.logEvent("SMS_Invite", new HashMap<String, String>() {{
                    put("expId", experience.getId().toString());
                }});
                Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Share", "SMS");
                break;
            }
        }
    }

    @OnClick(R.id.btn_close_sharing)
    public void closeSharing(View v) {
        MainActivity.getInstance().popFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sharing, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the Butter Knife binding once the view is gone.
        ButterKnife.reset(this);
    }

    public void setExperienceUrl(final String experienceUrl) {
        this.experienceUrl = experienceUrl;
    }

    @Override
    public void onShareSuccesfull() {

        // Removes this dialog directly and stops further share events. Only this success path
        // sends the Completed event.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        FacebookMan.getInstance().setFacebookShareListener(null);

        FlurryAgent.logEvent("FB_Posted");
        trackShareWasCompleted();
    }

    @Override
    public void onShareCancelled() {

        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        FacebookMan.getInstance().setFacebookShareListener(null);

    }

    @Override
    public void onShareFailed(Throwable error) {

        MessageMan.getInstance().showMessage(error.getLocalizedMessage(), getString(R.string.share_fb_error_title));
        // The error is shown first, then the back stack is popped instead of this fragment being
        // removed directly.
        getActivity().getSupportFragmentManager().popBackStack();
        FacebookMan.getInstance().setFacebookShareListener(null);

    }

    /**
     * Sends the Completed share event; only onShareSuccesfull calls it.
     */
    void trackShareWasCompleted() {
        Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Share", "Completed");
    }
}
