package com.ralvotec.heyletsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.view.ActionBar;

/** The terms text; shown as a dialog from sign-up or pushed in the Settings tab. */
public class TermsAndConditionsFragment extends DialogFragment {

    /**
     * The system needs a public no-argument constructor to recreate the fragment.
     */
    public TermsAndConditionsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style matters only when shown as a dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        // Applies the light font to the terms text.
        FontMan.setLightByFind(root, R.id.terms_text);
        ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.settings_terms_and_conditions, R.style.ActionBarTitleLargeOrange);
        actionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown with show() it is a dialog; pushed in a tab it is a plain child fragment.
                if (getShowsDialog()) {
                    dismiss();
                } else {
                    MainActivity.getInstance().popFragment(TermsAndConditionsFragment.this);
                }
            }
        });
        return root;
    }
}
