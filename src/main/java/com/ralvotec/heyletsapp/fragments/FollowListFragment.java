/*
 * Shows a member's followers or followed members in a RecyclerView that asks a FollowMan for more
 * pages as the user scrolls. onCreate reads the type and member arguments and builds one FollowMan
 * and one adapter that reads from it; both are fields, so they outlive any recreation of the view.
 * onCreateView wires the action bar, a retry tap on the loading view and the endless-scroll
 * listener, and starts a load only when the manager holds no items. The fragment itself is the
 * load callback, and its ExperienceLoadEvents methods refresh the adapter and show or hide the
 * loading view.
 */
package com.ralvotec.heyletsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.FollowListAdapter;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.managers.FollowMan;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.util.EndlessRecyclerOnScrollListener;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.LoadingView;

/** The followers or the followed members of one member, loaded page by page while scrolling. */
public class FollowListFragment extends Fragment implements ExperienceLoadEvents {

    /**
     * Picks both the action bar title and the type string handed to FollowMan.
     */
    public enum TYPE { FOLLOWERS, FOLLOWING }

    private TYPE mType;
    private FollowMan mFollowMan;
    private FollowListAdapter mAdapter;
    private LoadingView mLoadingView;

    /**
     * The type is stored as Serializable and the member as Parcelable in the arguments Bundle, so
     * onCreate can read both back when the fragment is recreated.
     */
    public static FollowListFragment instantiate(TYPE type, HLMember member) {
        FollowListFragment fragment = new FollowListFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putParcelable("member", member);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = (TYPE) getArguments().getSerializable("type");
        HLMember member = getArguments().getParcelable("member");
        // The type string is both the URL segment and the JSON key of the reply.
        mFollowMan = new FollowMan(member.getMemberid(), mType == TYPE.FOLLOWERS ? "followers" : "following");
        mAdapter = new FollowListAdapter(mFollowMan);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_follow_list, container, false);
        ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
        actionBar.setTitle(mType == TYPE.FOLLOWERS ? R.string.follow_list_followers : R.string.follow_list_following, R.style.ActionBarTitleLargeOrange);
        actionBar.addIcon(R.drawable.nav_back_button, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().onBackPressed();
            }
        });
        mLoadingView = (LoadingView) root.findViewById(R.id.loading_view);
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only while an error message is showing, so a tap during a normal load
                // does not start a second request.
                if (mLoadingView.hasErrorMessage()) {
                    mFollowMan.load(FollowListFragment.this);
                }
            }
        });

        RecyclerView list = (RecyclerView) root.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setAdapter(mAdapter);
        list.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Both guards matter: no request is made once every item is loaded, and none while
                // a request is already running, so repeated scroll callbacks cannot stack loads.
                if (!mFollowMan.isAllItemsLoaded() && !mFollowMan.ismIsLoading()) {
                    mFollowMan.load(FollowListFragment.this);
                }
            }
        });

        // When the view is rebuilt, for example on return from the back stack, the manager already
        // holds items, so they are shown at once without reloading.
        if (mFollowMan.getCount() == 0) {
            mFollowMan.load(this);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that load callbacks arriving after the view is gone skip it; the null checks
        // in the callbacks below depend on this.
        mLoadingView = null;
    }

    @Override
    public void onLoadStart(boolean isFirstPage) {
        // Only the first page swaps the list for the loading view; later pages load while the list
        // stays visible.
        if (isFirstPage && mLoadingView != null) {
            mLoadingView.showLoading();
        }
    }

    @Override
    public void onLoadSuccess(boolean isFirstPage) {
        // The adapter is notified after every page, and the loading view is hidden whatever page
        // arrived.
        mAdapter.notifyDataSetChanged();
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadError(boolean isFirstPage) {
        // An error on a later page shows no message and leaves the loaded list as it is.
        if (isFirstPage && mLoadingView != null) {
            mLoadingView.showErrorMessage(R.string.experiences_loading_error);
        }
    }
}
