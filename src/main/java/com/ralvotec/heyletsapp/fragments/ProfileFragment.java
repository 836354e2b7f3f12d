/*
 * Shows one member's profile: a header, a two-page pager of experience lists, and an action bar.
 * The bar switches between a grey titled state and a coloured collapsed state. init binds the
 * views, prefers a locally stored copy of the member, starts a remote fetch for a fresh copy, and
 * builds the pager with its circle indicator. "HEADER_SCROLLED" local broadcasts move the header
 * with the list and collapse it into the action bar; the down icon and the back key expand it
 * again through resetActionBar. Bus events refresh the member or the logged-in user's experience
 * count, and header height changes are passed on to every list page.
 */
package com.ralvotec.heyletsapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.ProfileExperiencePageAdapter;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.events.ExperienceDeleted;
import com.ralvotec.heyletsapp.events.RefreshProfilePage;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.managers.MemberLocationMan;
import com.ralvotec.heyletsapp.managers.MessageMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Constants;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.LoadingView;
import com.ralvotec.heyletsapp.view.ProfileHeaderView;
import com.ralvotec.heyletsapp.view.SwipeViewPager;
import com.noveogroup.android.log.Log;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.sql.SQLException;

/**
 * This fragment will display profile information for the current or another member.
 * It has a view pager to display the member's experiences and wishlist pages.
 */
public class ProfileFragment extends Fragment implements ViewPager.OnPageChangeListener, Constants, ProfileHeaderView.HeaderViewSizeChanged {

    @InjectView(R.id.action_bar)
    ActionBar mActionBar;

    @InjectView(R.id.viewProfileHeader)
    ProfileHeaderView mHeaderView;

    @InjectView(R.id.view_pager)
    SwipeViewPager mViewPager;

    @InjectView(R.id.loading_view)
    LoadingView mLoadingView;

    /**
     * Created in init; the receiver, the tab listener and the page callbacks all reach the two
     * pages through it by index 0 and 1.
     */
    private ProfileExperiencePageAdapter mProfileExperiencePageAdapter;

    /**
     * Set from the arguments, then replaced by the stored database copy, the remote response and
     * refresh events. Several methods read it without a null check.
     */
    private HLMember mMember;

    /**
     * Top of the list header from the last distinct scroll broadcast; it is -1 until the first one
     * arrives.
     */
    private int mLastExpListHeaderTopPosition = -1;
    /**
     * Counts how many broadcasts in a row repeat the same nonzero position; a changed position
     * resets it to zero.
     */
    private int mSamePositionUnderScrollingCounter = 0;
    /**
     * Change in absolute top between the last two distinct positions. For example, -300 after -250
     * gives 300 - 250 = 50.
     */
    private int mExpListScrollDiff = 0;

    /**
     * Created in init and placed inside the action bar only while the header is collapsed.
     */
    private CirclePageIndicator mIndicator;

    /**
     * Acts only while the fragment is attached, the views are bound and the header is visible.
     * Once the header is INVISIBLE, broadcasts are ignored until resetActionBar shows it again.
     */
    BroadcastReceiver mScrollBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("HEADER_SCROLLED")
                    && getActivity() != null
                    && isAdded()
                    && mActionBar != null
                    && mHeaderView.getVisibility() != View.INVISIBLE) {

                // Defaults to 0 when the extra is missing, and a top of 0 never counts as a
                // repeat.
                int listHeaderTopPosition = intent.getIntExtra("HEADER_SCROLLED", 0);

                //if listHeaderTopPosition is the same as mLastExpListHeaderTopPosition increases mSamePositionUnderScrollingCounter counter
                //but if listHeaderTopPosition changes reset mSamePositionUnderScrollingCounter to zero.
                if (listHeaderTopPosition != 0
                        && mLastExpListHeaderTopPosition == listHeaderTopPosition) {
                    mSamePositionUnderScrollingCounter++;
                } else {
                    mSamePositionUnderScrollingCounter = 0;
                    // On the first broadcast the last position is still -1, so a top of -40 gives
                    // a diff of 40 - 1 = 39.
                    mExpListScrollDiff = Math.abs(listHeaderTopPosition) - Math.abs(mLastExpListHeaderTopPosition);
                    mLastExpListHeaderTopPosition = listHeaderTopPosition;
                }

                //if the header has scrolled past the tabs block, or the position keeps repeating after a big scroll step,
                //collapse the header into the action bar.
                if (listHeaderTopPosition < -mHeaderView.getHeight() + getResources().getDimensionPixelSize(R.dimen.profile_whishlist_posts_tabs_block_height)
                        || (mSamePositionUnderScrollingCounter >= 3 && mExpListScrollDiff > 20)) {

                    // Example: with a 600 px header and a 100 px tabs block, a top of -510 is
                    // below -500 and collapses the header. The third repeat of one position after
                    // a step of more than 20 px also collapses it.
                    mHeaderView.setTranslationY(-mHeaderView.getHeight());
                    mHeaderView.setVisibility(View.INVISIBLE);

                    // Both page fragments must already exist here. Each gets a header height of 5
                    // while collapsed, and resetActionBar restores the real height.
                    mProfileExperiencePageAdapter.getFragment(0).setHeaderHeight(5);
                    mProfileExperiencePageAdapter.getFragment(1).setHeaderHeight(5);

                    // The collapsed bar's colour is derived from the member's interests.
                    mActionBar.setBackgroundColor(InterestsMan.getInstance().getColorKeyByInterestString(mMember.getInterests()));
                    mActionBar.setTitle(mProfileExperiencePageAdapter.getPageTitle(mViewPager.getCurrentItem()), R.style.ActionBarTitleLargeWhite);
                    // Clearing the left panel first stops the back icon and the down icon from
                    // showing together.
                    mActionBar.getmLeftPanel().removeAllViews();
                    mActionBar.addIcon(R.drawable.down, ActionBar.SIDE.LEFT, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetActionBar();
                        }
                    });
                    // The indicator stays in the bar only while collapsed; resetActionBar removes
                    // it.
                    mActionBar.addCustomView(mIndicator);
                } else {
                    // Otherwise the header follows the list; a top of -120 moves it 120 px up.
                    mHeaderView.setTranslationY(listHeaderTopPosition);
                }
            }
        }
    };

    /**
     * Stores the member in the arguments under "member", where onCreate reads it back.
     */
    public static ProfileFragment newProfileFragment(HLMember member) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("member", member);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ProfileFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mMember = getArguments().getParcelable("member");
        }

        // Registering here lets onRefreshPage and onExperienceDeleted receive bus events;
        // onDestroyView unregisters.
        MainApplication.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        init(root);
        return root;
    }

    /**
     * Injection comes first, because every later step uses the bound views.
     */
    private void init(View root) {

        ButterKnife.inject(this, root);

        mActionBar.setBackgroundResource(R.color.action_bar_background_grey);
        mActionBar.setSeparatorVisibility(View.GONE);

        //Show back button only for other members' profiles
        if (mMember != null && !mMember.getMemberid().equals(UserProfileMan.getLoggedInMemberID())) {
            mActionBar.addIcon(R.drawable.nav_back_button, ActionBar.SIDE.LEFT, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.getInstance().onBackPressed();
                }
            });
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HEADER_SCROLLED");
        // LocalBroadcastManager is one instance per process, so onDestroyView reaches the same
        // manager when it unregisters this receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mScrollBroadcastReceiver, intentFilter);

        if (mMember.getName() != null && mMember.getSurname() != null) {
            mActionBar.setTitle(mMember.getName() + " " + mMember.getSurname(), R.style.ActionBarTitleLargeOrange);
        }

        if (mMember != null) {
            try {
                // Replaces the member with the stored copy from the local database, when a row
                // exists.
                HLMember stored = DatabaseManager.getMemberDao().queryForId(mMember.getMemberid());
                if (stored != null) {
                    mMember = stored;
                }
            } catch (SQLException e) {
                Log.e(e);
            }
            // updateMemberInfo hides the loading view, so a stored copy shows at once, before the
            // remote answer arrives.
            updateMemberInfo(mMember);
        }

        // The remote answer, when it comes back, replaces whatever is shown at this point.
        updateProfileFromRemote();

        // Header height changes reach onNewHeight, which passes them to every list page.
        mHeaderView.setHeaderViewSizeChanged(this);

        mHeaderView.setTabClickedListener(new ProfileHeaderView.TabClickListener() {
            @Override
            public void onPostsClicked() {

                mViewPager.setCurrentItem(0);
                //Keep the current position of the list view and update tabs block
                mHeaderView.setTranslationY(mProfileExperiencePageAdapter.getFragment(0).getHeaderTop());
            }

            @Override
            public void onWishlistClicked() {

                mViewPager.setCurrentItem(1);
                // As with posts, the header keeps the wishlist list's current position.
                mHeaderView.setTranslationY(mProfileExperiencePageAdapter.getFragment(1).getHeaderTop());
            }
        });

        // Both pages are built for this member's id.
        mProfileExperiencePageAdapter = new ProfileExperiencePageAdapter(getChildFragmentManager(), mMember.getMemberid());
        mViewPager.setAdapter(mProfileExperiencePageAdapter);

        mIndicator = new CirclePageIndicator(getActivity());
        mIndicator.setViewPager(mViewPager);
        // The indicator forwards the pager's page changes to this fragment's onPageSelected and
        // the other page callbacks.
        mIndicator.setOnPageChangeListener(this);
        mIndicator.setPageColor(getResources().getColor(R.color.view_pager_indicator_default));
        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeColor(getResources().getColor(R.color.transparent));
        mIndicator.setRadius(getResources().getDimensionPixelSize(R.dimen.view_page_indicator_radius));
        mIndicator.setSnap(true);
        mIndicator.setCurrentItem(0);

        // The root has to be focusable in touch mode and focused, or its key listener would not
        // receive the back key.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                //if back button is pressed while the header is collapsed, restore it instead of leaving.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mHeaderView.getVisibility() == View.INVISIBLE) {
                        resetActionBar();
                        return true;
                    }
                }
                // Returning false lets other keys, and back with an expanded header, go through as
                // usual.
                return false;
            }
        });
    }

    /**
     * The loading view appears only when the member's age is null; otherwise the current data
     * stays visible during the fetch.
     */
    private void updateProfileFromRemote() {

        if (mMember != null) {
            if (mMember.getAge() == null) {
                mLoadingView.showLoading();
            }

            MemberMan.fetchMemberInfoForID(mMember.getMemberid(), true, new NetworkMan.CompletionCallback() {
                @Override
                public void onResponse(Object responseObject, Throwable error) {

                    if (error != null) {
                        // Only shown while attached, since getResources needs an attached
                        // fragment.
                        if (isAdded()) {
                            MessageMan.getInstance().showMessage(getResources().getString(R.string.profile_update_failure),
                                    getResources().getString(R.string.oops));
                        }
                    } else {
                        // The response replaces mMember first; the DAO refresh then reloads it
                        // from its stored row.
                        mMember = (HLMember) responseObject;
                        try {
                            DatabaseManager.getMemberDao().refresh(mMember);
                        } catch (SQLException e) {
                            Log.e(e);
                        }
                        // updateMemberInfo does nothing if the view has been destroyed in the
                        // meantime.
                        updateMemberInfo(mMember);
                    }
                }
            });
        } else {
            mLoadingView.showErrorMessage(R.string.profile_load_error);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        MainApplication.getBus().unregister(this);
        // LocalBroadcastManager is a single per-process instance, so this unregisters from the
        // same manager that init used.
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).unregisterReceiver(mScrollBroadcastReceiver);
    }

    /**
     * Expands the header and restores the grey titled bar. Both the down icon and the back key
     * call it.
     */
    private void resetActionBar() {
        mHeaderView.setTranslationY(0);
        mHeaderView.setVisibility(View.VISIBLE);

        //This is to correctly set header view pager tab height to header size .
        mProfileExperiencePageAdapter.getFragment(0).setHeaderHeight(mHeaderView.getHeight());
        mProfileExperiencePageAdapter.getFragment(1).setHeaderHeight(mHeaderView.getHeight());

        mActionBar.setBackgroundResource(R.color.action_bar_background_grey);
        mActionBar.setBackgroundColor(getResources().getColor(R.color.action_bar_background_grey));
        // Clears the down icon before the back icon may be added again below.
        mActionBar.getmLeftPanel().removeAllViews();

        if (mMember.getName() != null && mMember.getSurname() != null) {
            mActionBar.setTitle(mMember.getName() + " " + mMember.getSurname(), R.style.ActionBarTitleLargeOrange);
        }

        mActionBar.removeCustomView(mIndicator);

        // The back icon appears only on other members' profiles, as in init.
        if (mMember != null && !mMember.getMemberid().equals(UserProfileMan.getLoggedInMemberID())) {
            mActionBar.addIcon(R.drawable.nav_back_button, ActionBar.SIDE.LEFT, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.getInstance().onBackPressed();
                }
            });
        }
    }

    /**
     * Returns without changes when detached or after reset has nulled mLoadingView. This covers,
     * for example, a remote answer that arrives after onDestroyView.
     */
    private void updateMemberInfo(HLMember member) {

        if (isDetached() || mLoadingView == null) {
            return;
        }

        mLoadingView.setVisibility(View.GONE);

        mMember = member;

        if (mHeaderView != null) {
            mHeaderView.setMember(member);
        }

        updateUIWithMemberData();
    }

    /**
     * Needs the member, the action bar and the header. The title style follows the header's state:
     * orange while it is visible, white while collapsed.
     */
    private void updateUIWithMemberData() {
        if (mMember == null || mActionBar == null || mHeaderView == null) {
            return;
        }
        mHeaderView.updateUIWithMemberData();

        if (mMember.getName() != null && mMember.getSurname() != null) {
            mActionBar.setTitle(mMember.getName() + " " + mMember.getSurname(), mHeaderView.getVisibility() == View.VISIBLE ?
                    R.style.ActionBarTitleLargeOrange : R.style.ActionBarTitleLargeWhite);
        }

        // The location subtitle is fetched only for a logged-in user, and the callback checks
        // mActionBar in case the view is already gone.
        if (UserProfileMan.getInstance().isUserLoggedIn()) {

            MemberLocationMan.getInstance().getLocationForMember(mMember, new NetworkMan.CompletionCallback() {
                @Override
                public void onResponse(Object responseObject, Throwable error) {
                    if (mActionBar != null && error == null) {
                        final String locationName = (String) responseObject;
                        mActionBar.setSubTitle(locationName);
                    }
                }
            });
        }

        //Start page adapter state
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Posted to run later on the UI thread, not inside this update.
                setViewPager();
            }
        });
    }

    /**
     * Applies only to updates for the same member id. The pages are refreshed only when the
     * adapter holds both of them.
     */
    @Subscribe
    public void onRefreshPage(RefreshProfilePage refreshProfilePage) {
        if (refreshProfilePage.getMember() != null && mMember.getMemberid().equals(refreshProfilePage.getMember().getMemberid())) {
            //Member has been updated elsewhere so update the UI
            mMember = refreshProfilePage.getMember();
            updateMemberInfo(mMember);
            if (mProfileExperiencePageAdapter.getItems().size() == 2) {
                //Pass the needed update to pages
                mProfileExperiencePageAdapter.getFragment(0).refresh();
                mProfileExperiencePageAdapter.getFragment(1).refresh();

                setViewPager();
            }
        }
    }

    /**
     * Swiping is allowed on page 1 or when the like count is above zero. With 0 likes on page 1,
     * the pager moves back to page 0; with 0 likes on page 0, it stays locked there.
     */
    private void setViewPager() {
        if (mViewPager != null) {
            mViewPager.setPagingEnabled(mViewPager.getCurrentItem() == 1
                    || mMember.getLikeCount() > 0);
            if (mViewPager.getCurrentItem() == 1
                    && mMember.getLikeCount() == 0)
            //get back to Experiences page
            {
                mViewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //Track the profile view event
            FlurryAgent.logEvent("Profile_Viewed");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Aligns the header with the selected page's list and marks that page's tab. The title changes
     * only while the header is collapsed.
     */
    @Override
    public void onPageSelected(int position) {

        // Returns early when that page fragment has not been created yet.
        if (mHeaderView == null || mProfileExperiencePageAdapter.getFragment(position) == null) {
            return;
        }

        mHeaderView.setTranslationY(mProfileExperiencePageAdapter.getFragment(position).getHeaderTop());
        mHeaderView.selectPage(position == 0 ? R.id.buttonPosts : R.id.buttonWishlist);
        if (mHeaderView.getVisibility() == View.INVISIBLE) {
            mActionBar.setTitle(mProfileExperiencePageAdapter.getPageTitle(position), R.style.ActionBarTitleLargeWhite);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Lowers the logged-in user's experience count by one for each event and shows that user's
     * data in the header.
     */
    @Subscribe
    public void onExperienceDeleted(ExperienceDeleted experienceDeleted) {
        try {
            UserProfileMan.getInstance().getLoggedInUser().setExperienceCount(UserProfileMan.getInstance().getLoggedInUser().getExperienceCount() - 1);
            mHeaderView.setMember(UserProfileMan.getInstance().getLoggedInUser());
            mHeaderView.updateUIWithMemberData();
            DatabaseManager.getMemberDao().refresh(UserProfileMan.getInstance().getLoggedInUser());
        } catch (Exception e) {
            // Any failure, such as no logged-in user, is only logged.
            Log.e("Experienced refresh error on profile page",e);
        }
    }

    /**
     * Every page the adapter holds gets the new header height, so the list headers match the
     * header view.
     */
    @Override
    public void onNewHeight(int height) {
        //update experiencelist header
        for (ExperienceListFragment experienceFragment : mProfileExperiencePageAdapter.getItems().values()) {
            experienceFragment.setHeaderHeight(height);
        }
    }
}
