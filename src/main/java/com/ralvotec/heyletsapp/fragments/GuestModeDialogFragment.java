/*
 * Dialog that asks a guest to log in, showing the icon, circle colour and text whose resource ids
 * come in its arguments. It registers on the application's Otto bus in onCreate and unregisters in
 * onDestroy, so while it exists it receives UserLoggedIn, which dismisses it and then calls the
 * listener. The close icon dismisses it without calling the listener.
 */
package com.ralvotec.heyletsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.events.UserLoggedIn;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.ViewGuestMode;
import com.squareup.otto.Subscribe;

/** Login prompt for guests: shows ViewGuestMode and calls the listener once a login succeeds. */
public class GuestModeDialogFragment extends DialogFragment {

    public interface OnLoggedInListener {
        void OnLoggedIn();
    }

    private static final String ARG_ICON = "icon";
    private static final String ARG_COLOR = "color";
    private static final String ARG_TEXT = "text";

    /**
     * Held in a field rather than in the arguments Bundle, so it is set only through instantiate.
     */
    private OnLoggedInListener mListener;

    public static GuestModeDialogFragment instantiate(OnLoggedInListener listener, int iconResId, int circleColorResId, int stringResId) {
        GuestModeDialogFragment fragment = new GuestModeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ICON, iconResId);
        args.putInt(ARG_COLOR, circleColorResId);
        args.putInt(ARG_TEXT, stringResId);
        fragment.setArguments(args);
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAnimation);
        // Paired with the unregister in onDestroy, not onDestroyView, so the subscription spans
        // the whole fragment life, view or no view.
        MainApplication.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_guest_mode, container, false);
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.setBackgroundResource(R.color.white);
        actionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((ViewGuestMode) view.findViewById(R.id.guest_mode)).setup(getArguments().getInt(ARG_ICON),
                getArguments().getInt(ARG_COLOR), getArguments().getInt(ARG_TEXT));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.getBus().unregister(this);
    }

    @Subscribe
    public void userLoggedIn(UserLoggedIn notification) {
        // Uses dismissAllowingStateLoss because the event can arrive after the activity saved its
        // state, when a plain dismiss would throw IllegalStateException.
        dismissAllowingStateLoss();
        // The listener is null when instantiate was given null or was not used.
        if (mListener != null) {
            mListener.OnLoggedIn();
        }
    }
}
