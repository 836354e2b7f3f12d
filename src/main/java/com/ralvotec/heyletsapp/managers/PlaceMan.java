/*
 * Keeps a growing list of places near a fixed coordinate, fetched twenty at a time from the
 * backend. load reports the start through ExperienceLoadEvents, sends the current page, and on
 * reply parses the "places" array into HLPlace objects. Page 1 replaces the stored list while
 * later pages append. mActualPage advances only after a successful parse, so a failed page is
 * asked for again on the next load. reset returns to page 1 with no filter, keeping the
 * coordinates.
 */
package com.ralvotec.heyletsapp.managers;

import android.text.TextUtils;

import com.android.volley.Request;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.models.HLPlace;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Paged search for places near a location, optionally filtered by a search text.
 */
public class PlaceMan {
    private List<HLPlace> mPlaces = new ArrayList<HLPlace>();
    private boolean mIsLoading = false;
    /**
     * Next page to request. For example, after pages 1 and 2 have loaded it holds 3.
     */
    private int mActualPage = 1;
    private double mLat;
    private double mLon;
    /**
     * Optional filter; null or empty leaves the search-string parameter out of the request.
     */
    private String mSearchText;

    public PlaceMan(double lat, double lon) {
        this.mLat = lat;
        this.mLon = lon;
    }

    public int getCount() {
        return mPlaces.size();
    }

    public HLPlace getItem(int position) {
        return mPlaces.get(position);
    }

    public boolean ismIsLoading() {
        return mIsLoading;
    }

    public void setSearchText(String searchText) {
        this.mSearchText = searchText;
    }

    public void setActualPage(int mActualPage) {
        this.mActualPage = mActualPage;
    }

    /**
     * Coordinates given to the constructor survive; the next load counts as a first page and its
     * reply replaces the list.
     */
    public void reset() {
        mPlaces.clear();
        mActualPage = 1;
        mSearchText = null;
    }

    // Page 1 replaces the list; the page advances only on success. Volley replies on the UI thread.
    public void load(final ExperienceLoadEvents loadResult) {
        // Every callback gets the same flag, whether this is page 1, so the listener can tell a
        // fresh search from a next-page load.
        loadResult.onLoadStart(mActualPage == 1);
        mIsLoading = true;

        // The initializer block reads mActualPage and mSearchText now, so changing them afterwards
        // does not alter this request.
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair(NetworkMan.NUG_KEY_USER_TOKEN, UserProfileMan.getInstance().getUserToken()));
            add(new BasicNameValuePair(NetworkMan.NUG_KEY_PAGE, String.valueOf(mActualPage)));
            add(new BasicNameValuePair(NetworkMan.NUG_KEY_RESULT_COUNT, String.valueOf(20)));
            add(new BasicNameValuePair(NetworkMan.NUG_KEY_LAT, String.valueOf(mLat)));
            add(new BasicNameValuePair(NetworkMan.NUG_KEY_LON, String.valueOf(mLon)));

            if (!TextUtils.isEmpty(mSearchText)) {
                add(new BasicNameValuePair(NetworkMan.NUG_KEY_SEARCH_STRING, mSearchText));
            }
        }};

        Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/places", null, paramsList, new Callback() {
            @Override
            public void onResponse(String response) {
                mIsLoading = false;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    HLPlace[] places = mapper.treeToValue(mapper.readTree(response).get("places"), HLPlace[].class);
                    if (mActualPage == 1) {
                        mPlaces.clear();
                    }
                    mPlaces.addAll(Arrays.asList(places));
                } catch (Exception e) {
                    Log.e("Place search json parse error!!", e);
                    loadResult.onLoadError(mActualPage == 1);
                    return;
                }
                loadResult.onLoadSuccess(mActualPage == 1);
                // Incremented after onLoadSuccess, so the listener still sees the just-loaded page
                // as current.
                mActualPage++;
            }

            @Override
            public void onError(Throwable error) {
                Log.e("Place search response error!!", error);
                mIsLoading = false;
                loadResult.onLoadError(mActualPage == 1);
            }
        });
        NetworkMan.getInstance().executeRequest(request);
    }
}
