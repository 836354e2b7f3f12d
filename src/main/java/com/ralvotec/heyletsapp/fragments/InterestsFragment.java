/*
 * Edits the user's interests: a 3D wheel of styles on top and a three-page SwipeViewPager below
 * that shows the interests of the chosen style. onCreate starts an editing session in
 * InterestsMan; the close icon discards it, while submit commits it through a network callback
 * and, on success, discards the working copy, posts InterestChanged on the bus and pops the
 * fragment. Two local broadcasts drive the screen: "INTERESTS_CAROUSEL_CHANGE_PAGE" moves the
 * pager to a new style with a slide, and "UPDATE_ACTION_BAR" refreshes the selected-count
 * subtitle. Both receivers are registered in onCreateView and unregistered in onDestroyView.
 */
package com.ralvotec.heyletsapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.InterestsPageAdapter;
import com.ralvotec.heyletsapp.events.InterestChanged;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.managers.MessageMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.SwipeViewPager;
import com.ralvotec.heyletsapp.wheelwidget.ui.Wheel3DView;

import java.util.ArrayList;
import java.util.List;

/**
 * Interest picker: the style wheel chooses the page of interests below it. Shown as an overlay
 * after sign-up (fromSettings false, no cancel) or pushed from Settings to edit.
 */
public class InterestsFragment extends Fragment {

    /**
     * Read from the arguments; when true a close icon is added, otherwise the only way out is a
     * successful submit.
     */
    private boolean mFromSettings;
    private ActionBar mActionBar;
    private SwipeViewPager mPager;
    private InterestsPageAdapter mAdapter;

    public static InterestsFragment instantiate(boolean fromSettings) {
        InterestsFragment fragment = new InterestsFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromSettings", fromSettings);
        fragment.setArguments(args);
        return fragment;
    }

    private BroadcastReceiver mChangePageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives style 0 and a move to the right.
            int index = intent.getIntExtra("INTEREST_INDEX", 0);
            boolean moveLeft = intent.getBooleanExtra("SCROLL_DIRECTION", false);
            // Skips broadcasts once the view is gone (mPager null) and those naming the style
            // already shown, so nothing is reloaded or animated twice.
            if (mPager == null || index == mAdapter.getPosition()) {
                return;
            }
            // The new style sits on page 2 when moving left and on page 0 otherwise; the pager
            // starts on the other side and slides across the empty centre page to it.
            mAdapter.setPosition(index);
            mAdapter.setMoveleft(moveLeft);
            // Makes the adapter rebuild its pages for the new position and direction before the
            // pager moves.
            mAdapter.notifyDataSetChanged();
            // The first call jumps without animation to the start side and the second scrolls
            // smoothly to the far side; for a left move that is a jump to page 0, then a slide to
            // page 2.
            mPager.setCurrentItem(moveLeft ? 0 : 2, false);
            mPager.setCurrentItem(moveLeft ? 2 : 0, true);
        }
    };

    private BroadcastReceiver mUpdateActionBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateActionBar();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFromSettings = getArguments().getBoolean("fromSettings");
        // Starts the session before any view exists; both the close path and the successful submit
        // path end it with discardInterests.
        InterestsMan.getInstance().startInterestsProcess();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_interests, container, false);
        mActionBar = (ActionBar) root.findViewById(R.id.action_bar);
        mPager = (SwipeViewPager) root.findViewById(R.id.pager);
        Wheel3DView wheel = (Wheel3DView) root.findViewById(R.id.wheel);

        mActionBar.setBackgroundResource(R.color.white);
        mActionBar.setTitle(R.string.settings_my_interests, R.style.ActionBarTitleLargeOrange);
        if (mFromSettings) {
            mActionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InterestsMan.getInstance().discardInterests();
                    finish();
                }
            });
        }
        mActionBar.addIcon(R.drawable.submit, ActionBar.SIDE.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Shows the current count right away; the UPDATE_ACTION_BAR broadcast keeps it current
        // afterwards.
        updateActionBar();

        // Each style appears twice on the wheel, so the wheel holds enough items to turn round.
        int styles = InterestsMan.getInstance().getCategories().size();
        List<Integer> values = new ArrayList<>();
        // With 5 styles the values are 0,1,2,3,4,0,1,2,3,4, ten items.
        for (int i = 0; i < 2 * styles; i++) {
            values.add(i % styles);
        }
        wheel.setValues(values);

        mAdapter = new InterestsPageAdapter(getChildFragmentManager());
        // Swiping is turned off so the page changes only through the wheel's broadcasts.
        mPager.setPagingEnabled(false);
        mPager.setAdapter(mAdapter);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(mChangePageReceiver, new IntentFilter("INTERESTS_CAROUSEL_CHANGE_PAGE"));
        broadcastManager.registerReceiver(mUpdateActionBarReceiver, new IntentFilter("UPDATE_ACTION_BAR"));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.unregisterReceiver(mChangePageReceiver);
        broadcastManager.unregisterReceiver(mUpdateActionBarReceiver);
        // The page-change receiver checks for this null.
        mPager = null;
    }

    private void updateActionBar() {
        mActionBar.setSubTitle(getString(R.string.interests_selected_count, InterestsMan.getInstance().numInterestSelected()));
    }

    private void submit() {
        // Blocks the screen while the commit runs.
        MessageMan.getInstance().showWaitingDialog();
        // commitInterests hides the waiting dialog and explains the rule itself when invalid.
        InterestsMan.getInstance().commitInterests(new NetworkMan.CompletionCallback() {
            @Override
            public void onResponse(Object responseInfo, Throwable error) {
                // Hidden before the result is checked, so both success and error close the dialog.
                MessageMan.getInstance().hideWaitingDialog();
                if (error == null) {
                    // The working copy is dropped only after the server accepted it;
                    // InterestChanged then tells bus subscribers the interests changed.
                    InterestsMan.getInstance().discardInterests();
                    MainApplication.getBus().post(new InterestChanged());
                    finish();
                } else {
                    MessageMan.getInstance().showErrorMessage(R.string.interests_save_error);
                }
            }
        });
    }

    private void finish() {
        // Popped through MainActivity both as the sign-up overlay and when pushed from Settings.
        MainActivity.getInstance().popFragment(this);
    }
}
