/*
 * Lets the user search place names and pick one of the matches. A search key press runs Geocoder
 * on a background task and fills the list with the results. Tapping a row sends that Address to
 * the target fragment's onActivityResult, then closes the dialog, so a target fragment and request
 * code must be set before showing it.
 */
package com.ralvotec.heyletsapp.fragments;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.ChangeLocationListAdapter;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.util.Util;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.noveogroup.android.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches places by name with the Geocoder; the picked Address goes to the target fragment's
 * onActivityResult with result code 0 and the "Address" extra.
 */
public class ChangeLocationDialogFragment extends DialogFragment {

    private EditText mSearchBox;
    /**
     * Created with the fragment; each finished search replaces its contents.
     */
    private ChangeLocationListAdapter mAdapter = new ChangeLocationListAdapter();

    /**
     * An empty public constructor lets the system recreate the fragment.
     */
    public ChangeLocationDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_change_location, container, false);
        ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
        actionBar.setBackgroundResource(R.color.white);
        actionBar.setTitle(R.string.change_location_title, R.style.ActionBarTitleLargeOrange);
        actionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSearchBox = (EditText) root.findViewById(R.id.search_text);
        FontMan.setRealRegular(mSearchBox);
        // Makes the keyboard show a search key, which the listener below handles.
        mSearchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; an empty box hides the keyboard without
                // searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Util.hideKeyboard(mSearchBox);
                    if (mSearchBox.getText().length() > 0) {
                        search(mSearchBox.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        ListView list = (ListView) root.findViewById(R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Address is Parcelable, so the selected row travels in the intent as is.
                data.putExtra("Address", (Address) mAdapter.getItem(position));
                // Result code 0 is passed on with the request code given through
                // setTargetFragment.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, data);
                dismiss();
            }
        });
        return root;
    }

    private void search(final String name) {
        // Geocoder lookups block, so they run on a background thread and the results come back
        // through onPostExecute.
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                try {
                    // No geocoder service gives null, shown as no matches.
                    List<Address> addresses = new Geocoder(MainApplication.getContext(), Locale.getDefault()).getFromLocationName(name, 10);
                    return addresses != null ? addresses : new ArrayList<Address>();
                } catch (IOException e) {
                    Log.e(e);
                    // An I/O failure is logged and shown as an empty list.
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                // Each finished search replaces the list; if searches overlap, the one finishing
                // last wins.
                mAdapter.setAddresses(addresses);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
