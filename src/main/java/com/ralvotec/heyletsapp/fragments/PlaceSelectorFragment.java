/*
 * Shows a dialog listing the addresses handed in by the caller, so the user can pick one.
 * newFragment stores the list in the arguments bundle, and onCreate reads it back, so it is still
 * there when the framework recreates the fragment. onCreateView binds the views, sets the title
 * and a close icon, and gives the list and this fragment to the adapter. The current-location
 * button posts a PlaceSelectorPicked event on the application bus, carrying this fragment and
 * null.
 */
package com.ralvotec.heyletsapp.fragments;

import android.app.DialogFragment;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.PlaceSelectorListAdapter;
import com.ralvotec.heyletsapp.events.PlaceSelectorPicked;
import com.ralvotec.heyletsapp.view.ActionBar;

import java.util.ArrayList;

/**
 * This fragment is displaying a list of address objects for the user to pick from.
 */
public class PlaceSelectorFragment extends DialogFragment {

    private static final String KEY_ADDRESSES = "KEY_ADDRESSES";

    @InjectView(R.id.recyclerviewAddresses)
    RecyclerView mRecyclerView;
    @InjectView(R.id.action_bar)
    ActionBar mActionBar;

    /**
     * Starts empty so that a fragment built without arguments still has a list to give the
     * adapter.
     */
    private ArrayList<Address> listAddresses = new ArrayList<Address>();

    public static PlaceSelectorFragment newFragment(ArrayList<Address> listAddresses) {
        PlaceSelectorFragment fragment = new PlaceSelectorFragment();
        Bundle bundle= new Bundle();
        bundle.putParcelableArrayList(KEY_ADDRESSES, listAddresses);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so the list
     * goes through newFragment's arguments instead.
     */
    public PlaceSelectorFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the style to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAnimation);
        if (getArguments() != null) {
            listAddresses = getArguments().getParcelableArrayList(KEY_ADDRESSES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_selector, parentView, false);
        // The action bar and recycler view fields stay null until this injection, so it must come
        // before the lines that use them.
        ButterKnife.inject(this, rootView);
        mActionBar.setTitle(R.string.place_select_yours, R.style.ActionBarTitleLargeOrange);
        mActionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only dismisses the dialog; it posts no pick event.
                PlaceSelectorFragment.this.dismiss();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives this fragment together with the list.
        mRecyclerView.setAdapter(new PlaceSelectorListAdapter(listAddresses, this));

        return rootView;
    }

    @OnClick (R.id.buttonUseCurrentLocation)
    public void onButtonUseCurrentLocation(View v) {
        MainApplication.getBus().post(new PlaceSelectorPicked(this, null));
    }
}
