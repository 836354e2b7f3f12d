/*
 * Settings screen offering two feedback routes: a Facebook share through FacebookMan and an email
 * draft to the feedback address. onCreateView sets the fonts, the orange action bar title and a
 * back icon that pops this fragment through MainActivity.
 */
package com.ralvotec.heyletsapp.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.FacebookMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.view.ActionBar;

/** Feedback from Settings: share the app on Facebook or write an email. */
public class FeedbackFragment extends Fragment {

    public FeedbackFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        // The explanatory text uses the light font; both buttons use the regular one.
        FontMan.setLightByFind(root, R.id.feedback_text);
        FontMan.setRealRegularByFind(root, R.id.feedback_facebook, R.id.feedback_email);
        ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.settings_feedback, R.style.ActionBarTitleLargeOrange);
        actionBar.addIcon(R.drawable.nav_back_button, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().popFragment(FeedbackFragment.this);
            }
        });

        root.findViewById(R.id.feedback_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookMan.getInstance().shareFeedback();
            }
        });
        root.findViewById(R.id.feedback_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI is matched only by apps that handle mailto. The
                // subject is added as EXTRA_SUBJECT.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email_address)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
                try {
                    // With no such app installed, startActivity throws ActivityNotFoundException,
                    // which is caught and shown as a short toast.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.share_email_no_client_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return root;
    }
}
