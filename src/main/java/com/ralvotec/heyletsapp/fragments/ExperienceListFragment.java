/*
 * Shows a paged, pull-to-refresh list of experiences backed by an ExperienceMan whose mode comes
 * from one of three instantiate factories: a category list, a member's posts or wishlist, or a
 * saved query. load() picks the manager call for the mode and passes this fragment as the
 * callback. onLoadStart, onLoadSuccess and onLoadError then drive the full-screen loading view for
 * the first page and a footer row for later pages. Scrolling near the end loads the next page, and
 * pulling down reloads page one. Bus events for deletions, like changes and location changes
 * update the manager's items in place. Category lists also react to a local broadcast that changes
 * the filter category.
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
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.ExperienceListAdapter;
import com.ralvotec.heyletsapp.events.ExperienceDeleted;
import com.ralvotec.heyletsapp.events.LikeCountChange;
import com.ralvotec.heyletsapp.events.LocationChanged;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.managers.ExperienceMan;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.LoadingView;
import com.ralvotec.heyletsapp.view.PullToRefreshView;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Paged experience list: a named list, a member's posts or wishlist, or a saved feed query.
 */
public class ExperienceListFragment extends Fragment implements ExperienceLoadEvents, ExperienceListAdapter.ExperienceListAdapterListener {
    /**
     * Argument keys, prefixed with the class name. PARAM_CATEGORY holds the category name in the
     * first factory and the order in the query factory.
     */
    private static final String PARAM_CATEGORY = ExperienceListFragment.class.getName() + ".PARAM_CATEGORY";
    private static final String PARAM_MEMBER_ID = ExperienceListFragment.class.getName() + ".PARAM_MEMBER_ID";
    private static final String PARAM_WISHLIST = ExperienceListFragment.class.getName() + ".PARAM_WISHLIST";
    private static final String PARAM_PROFILE_MEMBER_ID = ExperienceListFragment.class.getName() + ".PARAM_PROFILE_MEMBER_ID";
    private static final String PARAM_QUERY = ExperienceListFragment.class.getName() + ".PARAM_QUERY";
    private static final String PARAM_CUSTOM_ID = ExperienceListFragment.class.getName() + ".PARAM_CUSTOM_ID";
    private static final String PARAM_CATEGORY_ID = ExperienceListFragment.class.getName() + ".PARAM_CATEGORY_ID";
    private static final String PARAM_SEARCH = ExperienceListFragment.class.getName() + ".PARAM_SEARCH";

    private ExperienceMan mExperienceMan;
    private ExperienceListAdapter mAdapter;
    /**
     * Set only by the member factory. When it is non-null, onCreate, load and showEmpty treat the
     * list as a member's posts or wishlist.
     */
    private Long mMemberId;
    private boolean mWishlistOnly;
    /**
     * Non-null when the list sits inside a profile screen. It turns off pull-to-refresh, makes
     * scrolling broadcast the header position, and stops taps from reopening that same profile.
     */
    private Long mProfileScreenMemberId;
    private boolean mIsCategoryList;
    private boolean mIsQuery;
    /**
     * Height in pixels of the header spacer row. It starts at 1 so the spacer always has a
     * measurable top, even with no profile header above it.
     */
    private int mHeaderHeight = 1;

    private StickyListHeadersListView mList;
    private PtrFrameLayout mPullToRefreshFrame;
    private LoadingView mLoadingView;
    private LoadingView mLoadMoreView;
    private View mHeaderSpacer;

    /**
     * Registered only for category lists and unregistered in onDestroy under the same flag. A
     * missing extra sets category id 0.
     */
    private BroadcastReceiver mCategoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mExperienceMan.setCategoryId(intent.getLongExtra("FILTER_CATEGORY_ID", 0));
            mExperienceMan.reset();
            // The broadcast can arrive while no view exists; the adapter is null then. The load
            // still runs, and onLoadStart returns early without views.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            load();
        }
    };

    public static ExperienceListFragment instantiate(String category) {
        Bundle args = new Bundle();
        args.putString(PARAM_CATEGORY, category);
        return newFragment(args);
    }

    /**
     * A non-null memberId selects member mode. wishlistOnly chooses the wishlist over the member's
     * posts. profileScreenMemberId marks the list as embedded in that profile.
     */
    public static ExperienceListFragment instantiate(Long memberId, boolean wishlistOnly, Long profileScreenMemberId) {
        Bundle args = new Bundle();
        args.putSerializable(PARAM_MEMBER_ID, memberId);
        args.putBoolean(PARAM_WISHLIST, wishlistOnly);
        args.putSerializable(PARAM_PROFILE_MEMBER_ID, profileScreenMemberId);
        return newFragment(args);
    }

    /**
     * A saved feed query; any value may be null, a null category id means no category.
     */
    public static ExperienceListFragment instantiate(String order, String customId, String categoryId, String search) {
        Bundle args = new Bundle();
        args.putBoolean(PARAM_QUERY, true);
        args.putString(PARAM_CATEGORY, order);
        args.putString(PARAM_CUSTOM_ID, customId);
        // A null category id is stored as "0". For example, instantiate("new", null, null, null)
        // passes "0" to the ExperienceMan query constructor.
        args.putString(PARAM_CATEGORY_ID, categoryId == null ? "0" : categoryId);
        args.putString(PARAM_SEARCH, search);
        return newFragment(args);
    }

    private static ExperienceListFragment newFragment(Bundle args) {
        ExperienceListFragment fragment = new ExperienceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mMemberId = (Long) args.getSerializable(PARAM_MEMBER_ID);
        mProfileScreenMemberId = (Long) args.getSerializable(PARAM_PROFILE_MEMBER_ID);
        mIsQuery = args.getBoolean(PARAM_QUERY);
        // A member id takes precedence over the query flag; anything else is a category list. Only
        // that branch registers the receiver, and mIsCategoryList remembers it for onDestroy.
        if (mMemberId != null) {
            mWishlistOnly = args.getBoolean(PARAM_WISHLIST);
            mExperienceMan = new ExperienceMan(mMemberId, mWishlistOnly);
        } else if (mIsQuery) {
            mExperienceMan = new ExperienceMan(args.getString(PARAM_CATEGORY), args.getString(PARAM_CUSTOM_ID),
                    args.getString(PARAM_CATEGORY_ID), args.getString(PARAM_SEARCH));
        } else {
            mIsCategoryList = true;
            mExperienceMan = new ExperienceMan(args.getString(PARAM_CATEGORY));
            LocalBroadcastManager.getInstance(MainApplication.getContext()).registerReceiver(mCategoryReceiver, new IntentFilter("FILTER_CATEGORY_SELECTED"));
        }
        // The bus stays registered from onCreate to onDestroy, so events still update the manager
        // while the view is gone. The handlers check mAdapter and mList before touching views.
        MainApplication.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_experience_list, container, false);
        mList = (StickyListHeadersListView) root.findViewById(R.id.list);
        mPullToRefreshFrame = (PtrFrameLayout) root.findViewById(R.id.pull_to_refresh_frame);
        mLoadingView = (LoadingView) root.findViewById(R.id.loading_view);

        // Only query lists show their own action bar, with a back button that goes through
        // MainActivity.
        if (mIsQuery) {
            ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
            actionBar.setVisibility(View.VISIBLE);
            actionBar.addIcon(R.drawable.nav_back_button, ActionBar.SIDE.LEFT, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.getInstance().onBackPressed();
                }
            });
        }

        // Spacer under the profile header in profile mode; elsewhere a 1 px row that tells whether
        // the list is at its top.
        mHeaderSpacer = new View(getActivity());
        mHeaderSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeaderHeight));
        // applyHeaderHeight also sets the loading view's top margin. In member mode this equals
        // the header height, so loading and empty messages appear below a profile header.
        mList.addHeaderView(mHeaderSpacer, null, false);
        applyHeaderHeight();

        mAdapter = new ExperienceListAdapter(mExperienceMan, this);
        if (mProfileScreenMemberId != null) {
            mAdapter.setProfileScreenMemberId(mProfileScreenMemberId);
        } else {
            // Member lists outside a profile also land here, with no category name stored, so they
            // get "".
            mAdapter.setCategoryName(getArguments().getString(PARAM_CATEGORY, ""));
        }
        // The adapter starts active only if the fragment is visible now; setUserVisibleHint keeps
        // this updated later.
        mAdapter.setIsActive(getUserVisibleHint());
        mList.setAdapter(mAdapter);

        // Footer row shown while a later page loads. After an error, tapping it removes it and
        // retries; onLoadStart adds it back.
        mLoadMoreView = new LoadingView(getActivity());
        mLoadMoreView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.experience_loading_more_height)));
        mLoadMoreView.setBackgroundColor(getResources().getColor(R.color.background));
        mLoadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadMoreView.hasErrorMessage()) {
                    mList.removeFooterView(mLoadMoreView);
                    load();
                }
            }
        });
        // Tapping the full-screen view retries only when it shows an error, not while it is
        // loading or empty.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadingView.hasErrorMessage()) {
                    load();
                }
            }
        });

        PullToRefreshView pullToRefreshView = new PullToRefreshView(getActivity());
        pullToRefreshView.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_view_height)));
        pullToRefreshView.setUp(mPullToRefreshFrame);
        mPullToRefreshFrame.setHeaderView(pullToRefreshView);
        mPullToRefreshFrame.addPtrUIHandler(pullToRefreshView);
        // A pull is accepted only at the very top (first position 0 and spacer top 0) and never
        // while a load runs, so a refresh cannot overlap a page load.
        mPullToRefreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Profile pages sit under the profile header, which refreshes them itself.
                return mProfileScreenMemberId == null && !mExperienceMan.ismIsLoading()
                        && mList.getFirstVisiblePosition() == 0 && mHeaderSpacer.getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the visible profile list reports its position. For example, with a 300 px
                // header scrolled up 120 px, -120 is sent; once the spacer leaves the screen, -300
                // is sent.
                if (mProfileScreenMemberId != null && getUserVisibleHint()) {
                    Intent intent = new Intent("HEADER_SCROLLED");
                    intent.putExtra("HEADER_SCROLLED", getHeaderTop());
                    LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
                }
                // load the next page when the last rows come into view
                if (mExperienceMan.getCount() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1
                        && !mExperienceMan.ismIsLoading() && !mExperienceMan.isAllItemsLoaded() && mList.getFooterViewsCount() == 0) {
                    // Example: totalItemCount 22 (including the spacer header), firstVisibleItem
                    // 15 and visibleItemCount 6 give 21 >= 21, so a load starts. The footer-count
                    // test blocks a second load while the footer shows, including after an error,
                    // when only a tap retries.
                    load();
                }
            }
        });

        // A new manager is first filled from the cache and shown, then loaded from the network. A
        // recreated view whose manager already has rows just hides the loading view and does not
        // load.
        if (mExperienceMan.getCount() == 0) {
            mExperienceMan.initFromCache();
            mAdapter.notifyDataSetChanged();
            load();
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
        return root;
    }

    private void load() {
        // No member id covers both category and query lists; the manager was built for its mode in
        // onCreate.
        if (mMemberId == null) {
            mExperienceMan.load(this);
        } else if (mWishlistOnly) {
            mExperienceMan.loadWishlistForMember(mMemberId, this);
        } else {
            mExperienceMan.loadPostsForMember(mMemberId, this);
        }
    }

    /**
     * Reloads from the first page; the shown rows stay until the new page replaces them.
     */
    public void refresh() {
        // Nothing is cleared here; only the page counter is reset before the normal load.
        mExperienceMan.setActualPage(1);
        load();
    }

    public ExperienceMan getExperienceMan() {
        return mExperienceMan;
    }

    /**
     * This may be called before the view exists. applyHeaderHeight then does nothing, and
     * onCreateView applies the stored height.
     */
    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
        applyHeaderHeight();
    }

    private void applyHeaderHeight() {
        if (mHeaderSpacer != null) {
            // The spacer follows the height in every mode. The loading view's margin follows it
            // only in member mode; other modes keep a margin of 0.
            mHeaderSpacer.getLayoutParams().height = mHeaderHeight;
            mHeaderSpacer.requestLayout();
            ((RelativeLayout.LayoutParams) mLoadingView.getLayoutParams()).topMargin = mMemberId != null ? mHeaderHeight : 0;
            mLoadingView.requestLayout();
        }
    }

    /**
     * Top of the header spacer, 0 or less; minus the header height once it has scrolled away.
     */
    public int getHeaderTop() {
        if (mList == null) {
            return 0;
        }
        // Example: with mHeaderHeight 300, a spacer top of -50 returns -50; once the spacer
        // scrolls out of view, -300 is returned.
        return mList.getFirstVisiblePosition() == 0 ? mHeaderSpacer.getTop() : -mHeaderHeight;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is null before onCreateView and after onDestroyView; onCreateView reads
        // getUserVisibleHint itself.
        if (mAdapter != null) {
            mAdapter.setIsActive(isVisibleToUser);
        }
    }

    @Override
    public void onLoadStart(boolean isFirstPage) {
        // Load callbacks can arrive after onDestroyView has cleared the views, so they return
        // early.
        if (mList == null) {
            return;
        }
        if (isFirstPage) {
            // During a refresh over rows already shown, the rows stay and no full-screen spinner
            // covers them.
            if (mExperienceMan.getCount() == 0) {
                mLoadingView.showLoading();
            }
        } else {
            mLoadMoreView.showLoading();
            // While this footer is attached, getFooterViewsCount is 1, so the scroll listener
            // starts no further loads.
            mList.addFooterView(mLoadMoreView, null, false);
        }
    }

    @Override
    public void onLoadSuccess(boolean isFirstPage) {
        if (mList == null) {
            return;
        }
        // The adapter is redrawn before deciding what to show. An empty first page shows the
        // mode's empty message instead of a blank list.
        mAdapter.notifyDataSetChanged();
        if (isFirstPage) {
            mPullToRefreshFrame.refreshComplete();
            if (mExperienceMan.getCount() == 0) {
                showEmpty();
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            // Removing the footer lets the scroll listener load the next page again.
            mList.removeFooterView(mLoadMoreView);
        }
    }

    @Override
    public void onLoadError(boolean isFirstPage) {
        if (mList == null) {
            return;
        }
        // A first-page error replaces the loading view with a tappable error only if nothing is
        // shown. Otherwise the existing rows stay and the loading view is hidden.
        if (isFirstPage) {
            mPullToRefreshFrame.refreshComplete();
            if (mExperienceMan.getCount() == 0) {
                mLoadingView.showErrorMessage(R.string.experiences_loading_error);
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            // The footer stays attached showing the error, so automatic paging stops until the
            // user taps it.
            mLoadMoreView.showErrorMessage(R.string.experiences_loading_error);
        }
    }

    private void showEmpty() {
        if (mMemberId != null) {
            // Member lists show a pin icon and posts or wishlist text. Other lists pass 0 for the
            // icon and use a title with a description.
            mLoadingView.showEmptyMessage(R.drawable.profile_no_post_pin, mWishlistOnly ? R.string.profile_no_wishlist : R.string.profile_no_posts, 0);
        } else {
            mLoadingView.showEmptyMessage(0, R.string.experience_list_empty_title, R.string.experience_list_empty_desc);
        }
    }

    @Override
    public void onUserProfileClicked(HLMember userProfile) {
        // the profile this list belongs to is already shown
        if (userProfile.getMemberid().equals(mProfileScreenMemberId)) {
            return;
        }
        // Other members' profiles are pushed inside the current tab.
        MainActivity.getInstance().pushFragmentInsideTab(ProfileFragment.newProfileFragment(userProfile));
    }

    @Subscribe
    public void onExperienceDeleted(ExperienceDeleted experienceDeleted) {
        // Looked up by id in this list's manager; events for experiences not in the list are
        // ignored.
        HLExperience experience = mExperienceMan.getItemById(experienceDeleted.getExperience().getId());
        if (experience != null) {
            // The item is removed from the manager's list directly. Without a view, only the data
            // changes, and showEmpty, which needs the loading view, is skipped.
            mExperienceMan.getItems().remove(experience);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                if (mList != null && mExperienceMan.getCount() == 0) {
                    showEmpty();
                }
            }
        }
    }

    @Subscribe
    public void onLikeCountChange(LikeCountChange likeCountChange) {
        HLExperience experience = mExperienceMan.getItemById(likeCountChange.getmExperienceId());
        if (experience != null) {
            // Both the like count and the wishlist flag are copied onto the row's own experience
            // object, then redrawn.
            experience.setLikeCount(likeCountChange.getmNewLikeCount());
            experience.setIsWishlisted(likeCountChange.isWishlisted());
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onLocationChanged(LocationChanged locationChanged) {
        // Any filter location change reloads page one in every mode.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the views and adapter are dropped. The manager and its items survive, so
        // onCreateView can reuse them without loading.
        mList = null;
        mAdapter = null;
        mPullToRefreshFrame = null;
        mLoadingView = null;
        mLoadMoreView = null;
        mHeaderSpacer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate: the bus always, the receiver only for category lists.
        MainApplication.getBus().unregister(this);
        if (mIsCategoryList) {
            LocalBroadcastManager.getInstance(MainApplication.getContext()).unregisterReceiver(mCategoryReceiver);
        }
    }
}
