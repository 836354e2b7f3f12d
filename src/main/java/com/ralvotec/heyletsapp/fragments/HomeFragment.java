/*
 * Home tab: a ViewPager of experience lists from an ExperiencePageAdapter, a filter panel toggled
 * by the left action-bar button and a search started by the right one. The local broadcast
 * "FILTER_CATEGORY_SELECTED" hides the filter panel; its receiver is registered in onCreateView
 * and unregistered in onDestroyView. A search query goes only to the list on the current page,
 * which then refreshes. The wanted page is kept in mPage, so a setCurrentPage call made before the
 * view exists takes effect when the pager is built.
 */
package com.ralvotec.heyletsapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.ExperiencePageAdapter;
import com.ralvotec.heyletsapp.interfaces.SearchEvent;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.FilterSelector;

/** Home tab root: the experience lists in a pager, with a filter panel and search in the action bar. */
public class HomeFragment extends Fragment {

    private ActionBar mActionBar;
    private ViewPager mViewPager;
    private FilterSelector mFilterSelector;
    private ExperiencePageAdapter mAdapter;
    /**
     * Outlives the views, so the page chosen before or between view creations is applied in
     * onCreateView.
     */
    private int mPage = 0;

    /**
     * Kept in a field so the same instance that was registered can be unregistered.
     */
    private BroadcastReceiver mFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mFilterSelector.setVisibility(View.GONE);
        }
    };

    /**
     * Clearing the search passes null to search, which sets null search text on the current list's
     * manager.
     */
    private SearchEvent mSearchEvent = new SearchEvent() {
        @Override
        public void onSearchStart(String searchQuery) {
            search(searchQuery);
        }

        @Override
        public void onSearchClear() {
            search(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        mActionBar = (ActionBar) root.findViewById(R.id.action_bar);
        mViewPager = (ViewPager) root.findViewById(R.id.home_pager);
        mFilterSelector = (FilterSelector) root.findViewById(R.id.home_filter_selector);

        mActionBar.setTitle(R.string.app_name, R.style.ActionBarTitleLargeOrange);
        mActionBar.addButton(R.string.home_filter, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the panel between VISIBLE and GONE.
                mFilterSelector.setVisibility(mFilterSelector.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }).setTextColor(getResources().getColor(R.color.cmc_text_dark_gray));
        mActionBar.addButton(R.string.home_search, ActionBar.SIDE.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionBar.startSearch(R.string.home_search_hint, ActionBar.SEARCH_TYPE.FULL_WIDTH, mSearchEvent);
            }
        }).setTextColor(getResources().getColor(R.color.cmc_text_dark_gray));

        // Uses the child fragment manager because the pages are fragments nested inside this one.
        mAdapter = new ExperiencePageAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Applies the page stored by setCurrentPage; it is 0 when none was set.
        mViewPager.setCurrentItem(mPage);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFilterReceiver, new IntentFilter("FILTER_CATEGORY_SELECTED"));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFilterReceiver);
    }

    /** Shows the list at this pager position (0 trending, 1 nearby, 2 recommended, 3 following). */
    public void setCurrentPage(int page) {
        mPage = page;
        // Before onCreateView the pager is null, so only mPage changes and onCreateView applies
        // it.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(page);
        }
    }

    private void search(String text) {
        // Only the list on the current page gets the query; the other pages keep their search
        // text. getFragment may return null, and then the search does nothing.
        ExperienceListFragment list = mAdapter.getFragment(mViewPager.getCurrentItem());
        if (list != null) {
            list.getExperienceMan().setSearchText(text);
            list.refresh();
        }
    }
}
