/*
 * Shows the activity feed in a list with pull-to-refresh. One FeedMan holds the data; it is shared
 * with the adapter and handles taps. Cached entries are shown first, then a load runs, and the
 * load callbacks refresh the list and end the refresh animation.
 */
package com.ralvotec.heyletsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.FeedListAdapter;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.managers.FeedMan;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.PullToRefreshView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** Activity tab root: the feed from FeedMan, cached first, refreshed on open and on pull. */
public class ActivityFeedFragment extends Fragment implements ExperienceLoadEvents {

    /**
     * Created with the fragment; the adapter reads from it and load calls report back to this
     * fragment.
     */
    private FeedMan mFeedMan = new FeedMan();
    private FeedListAdapter mAdapter;
    private PtrFrameLayout mPullToRefreshFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activity_feed, container, false);
        ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.activity_feed_title, R.style.ActionBarTitleLargeOrange);

        ListView list = (ListView) root.findViewById(R.id.activity_feed_list);
        // The adapter reads entries straight from FeedMan, so the list changes only after
        // notifyDataSetChanged.
        mAdapter = new FeedListAdapter(mFeedMan);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap is handled by FeedMan using the row position.
                mFeedMan.handleFeed(position);
            }
        });

        mPullToRefreshFrame = (PtrFrameLayout) root.findViewById(R.id.activity_feed_refresh);
        PullToRefreshView pullToRefreshView = new PullToRefreshView(getActivity());
        // Fixed header height from the dimension resource, across the full width.
        pullToRefreshView.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_view_height)));
        pullToRefreshView.setUp(mPullToRefreshFrame);
        mPullToRefreshFrame.setHeaderView(pullToRefreshView);
        // The header view also follows pull and release states through the UI handler.
        mPullToRefreshFrame.addPtrUIHandler(pullToRefreshView);
        mPullToRefreshFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mFeedMan.load(ActivityFeedFragment.this, true);
            }
        });

        // Cached entries fill the list before the network load started below.
        mFeedMan.initFromCache();
        mFeedMan.load(this, true);
        return root;
    }

    @Override
    public void onLoadStart(boolean paged) {
    }

    @Override
    public void onLoadSuccess(boolean paged) {
        // Both success and error end the refresh, so the header retracts either way.
        mAdapter.notifyDataSetChanged();
        mPullToRefreshFrame.refreshComplete();
    }

    @Override
    public void onLoadError(boolean paged) {
        // A failed load keeps the current entries on screen.
        mPullToRefreshFrame.refreshComplete();
    }
}
