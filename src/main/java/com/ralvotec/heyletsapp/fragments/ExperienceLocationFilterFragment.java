/*
 * Lets the user choose the location used to filter experience lists. Typing at least three
 * characters schedules a geocoder lookup 500 ms after the last change, and its results fill the
 * suggestion list. The search action looks the text up at once and opens a PlaceSelectorFragment
 * with the results. A tapped suggestion, or a place picked in that selector and reported on the
 * bus, goes through applyFilterLocation. That method stores the location and name in LocationMan,
 * clears the box and posts LocationChanged.
 */
package com.ralvotec.heyletsapp.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ralvotec.heyletsapp.events.LocationChanged;
import com.ralvotec.heyletsapp.events.PlaceSelectorPicked;
import com.ralvotec.heyletsapp.managers.LocationMan;
import com.ralvotec.heyletsapp.util.Util;
import com.noveogroup.android.log.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Location filter: places suggested while typing, the search action opens the place selector.
 */
public class ExperienceLocationFilterFragment extends Fragment {

    private EditText mSearchBox;
    private ChangeLocationListAdapter mAdapter;
    private PlaceSelectorFragment mPlaceSelectorFragment;
    /**
     * Created with the fragment, on the thread that constructs it. Suggestion lookups are posted
     * to it and cancelled from it.
     */
    private Handler mHandler = new Handler();
    private Runnable mSuggestRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the box when the runnable runs, not when it was scheduled, so it uses the text
            // as it stands after typing pauses.
            geocode(mSearchBox.getText().toString(), false);
        }
    };

    public ExperienceLocationFilterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so a pick from the selector is received even
        // if the view has been recreated.
        MainApplication.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_experience_location_filter, container, false);
        mSearchBox = (EditText) root.findViewById(R.id.search_text);
        ListView list = (ListView) root.findViewById(R.id.list);

        mAdapter = new ChangeLocationListAdapter(true);
        // Starts with an empty suggestion list until a lookup returns.
        mAdapter.setAddresses(new ArrayList<Address>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyFilterLocation((Address) mAdapter.getItem(position));
            }
        });

        updateHint();
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // suggestions wait until typing pauses
                mHandler.removeCallbacks(mSuggestRunnable);
                // Example: typing "Ber" schedules a lookup 500 ms later; deleting back to "Be"
                // only cancels the pending one.
                if (s.length() >= 3) {
                    mHandler.postDelayed(mSuggestRunnable, 500);
                }
            }
        });
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Cancels any pending suggestion so it cannot refill the list after the
                    // explicit search.
                    mHandler.removeCallbacks(mSuggestRunnable);
                    Util.hideKeyboard(mSearchBox);
                    geocode(mSearchBox.getText().toString(), true);
                    return true;
                }
                return false;
            }
        });
        return root;
    }

    /**
     * Looks the text up off the main thread; the results become suggestions, or with pick they open
     * the place selector (empty text: only "use current location").
     */
    private void geocode(final String text, final boolean pick) {
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                List<Address> addresses = null;
                try {
                    // Empty text skips the geocoder, and any exception is logged. Both cases
                    // return an empty list, so onPostExecute never gets null. At most 10 results
                    // are requested.
                    if (text.length() > 0) {
                        addresses = new Geocoder(MainApplication.getContext(), Locale.getDefault()).getFromLocationName(text, 10);
                    }
                } catch (Exception e) {
                    Log.e(e);
                }
                return addresses != null ? addresses : new ArrayList<Address>();
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                // The view was destroyed while the lookup ran, so the result is dropped.
                if (mSearchBox == null) {
                    return;
                }
                if (pick) {
                    // The selector is kept so that onPlaceSelectorPicked acts only on events from
                    // this instance.
                    mPlaceSelectorFragment = PlaceSelectorFragment.newFragment(new ArrayList<>(addresses));
                    mPlaceSelectorFragment.show(getActivity().getFragmentManager(), null);
                } else if (text.equals(mSearchBox.getText().toString())) {
                    mAdapter.setAddresses(addresses);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Subscribe
    public void onPlaceSelectorPicked(PlaceSelectorPicked placeSelectorPicked) {
        // Matched by identity, so picks from selectors opened elsewhere are ignored.
        if (mPlaceSelectorFragment != null && placeSelectorPicked.placeSelectorFragment == mPlaceSelectorFragment) {
            mPlaceSelectorFragment.dismiss();
            mPlaceSelectorFragment = null;
            applyFilterLocation(placeSelectorPicked.selectedAddress);
        }
    }

    /**
     * A null address goes back to the current location; the lists reload on LocationChanged.
     */
    private void applyFilterLocation(Address address) {
        Location location = null;
        String name = null;
        if (address != null) {
            // The Location carries only latitude and longitude. The name prefers the locality and
            // falls back to the formatted address.
            location = new Location("");
            location.setLatitude(address.getLatitude());
            location.setLongitude(address.getLongitude());
            name = address.getLocality() != null ? address.getLocality() : Util.formatAddress(address);
        }
        LocationMan.getInstance().setFilterLocation(location, name);
        // The view may be gone when the pick arrives. The filter is still stored and
        // LocationChanged is still posted.
        if (mSearchBox != null) {
            mSearchBox.setText("");
            Util.hideKeyboard(mSearchBox);
            mAdapter.setAddresses(new ArrayList<Address>());
            mAdapter.notifyDataSetChanged();
            updateHint();
        }
        MainApplication.getBus().post(new LocationChanged());
    }

    private void updateHint() {
        String name = LocationMan.getInstance().getFilterLocationName();
        // The hint shows the filter location's name, or the "current location" text when no name
        // is set.
        mSearchBox.setHint(getString(R.string.experience_location_search_hint, name != null ? name : getString(R.string.experience_location_current)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending lookup, which would otherwise read mSearchBox after it is set to
        // null.
        mHandler.removeCallbacks(mSuggestRunnable);
        mSearchBox = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.getBus().unregister(this);
    }
}
