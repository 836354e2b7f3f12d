/*
 * Builds the header of a member profile page as a LinearLayout that inflates its own layout, binds
 * child views with ButterKnife, and fills them from the HLMember handed to setMember.
 * updateUIWithMemberData then draws the category tiles, the posts and wishlist tab buttons
 * coloured from the member's interests, the follower, following and interest counts, the bio, and
 * the follow buttons, which are hidden on the logged-in user's own profile. Tab taps go to a
 * TabClickListener. Follow taps update the local relationship, log analytics, call MemberMan, and
 * then post a RefreshProfilePage event on the application bus. Height changes are reported to a
 * HeaderViewSizeChanged listener.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.events.RefreshProfilePage;
import com.ralvotec.heyletsapp.fragments.FollowListFragment;
import com.ralvotec.heyletsapp.fragments.GuestModeDialogFragment;
import com.ralvotec.heyletsapp.fragments.InterestsListFragment;
import com.ralvotec.heyletsapp.interfaces.LikeCountAnimationChange;
import com.ralvotec.heyletsapp.managers.AppsFlyerMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.managers.LocalRelationshipMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;

import java.util.HashMap;
import java.util.List;

public class ProfileHeaderView extends LinearLayout
{
    /**
     * The member being shown. It stays null until setMember is called. updateUIWithMemberData does
     * nothing while it is null, but the click handlers and label helpers read it directly, so
     * setMember has to come first.
     */
    HLMember mMember;

    @InjectView(R.id.containerAlienProfile) LinearLayout layoutButtonsAlienProfile;
    @InjectView(R.id.buttonFollow) Button buttonFollow;
    @InjectView(R.id.buttonUnfollow) Button buttonUnfollow;
    @InjectView(R.id.textViewBio) TextView textViewBio;

    /**
     * Resource id of the selected tab, starting on posts. updateTabButtonsUI treats any id other
     * than the wishlist button's id as the posts tab.
     */
    int activeButton = R.id.buttonPosts;

    @InjectView(R.id.profile_image) MemberProfileLarge mProfileImage;
    @InjectView(R.id.layoutProfileCategories) LinearLayout layoutProfileCategories;

    @InjectView(R.id.layoutTabs) LinearLayout layoutTabs;
    @InjectView(R.id.buttonPosts) Button buttonPosts;
    @InjectView(R.id.buttonWishlist) Button buttonWishlist;

    @InjectView(R.id.labelFollowers) TextView followersLabel;
    @InjectView(R.id.textFollowers) TextView followersCount;
    @InjectView(R.id.labelFollowing) TextView followingLabel;
    @InjectView(R.id.textFollowing) TextView followingCount;
    @InjectView(R.id.labelCommonInterests) TextView commonInterestsLabel;
    @InjectView(R.id.textCommonInterests) TextView commonInterestsCount;

    public ProfileHeaderView(Context context)
    {
        super(context);
        init(context);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout with this view as parent, so the layout's children become children of
     * this header. ButterKnife.inject has to run after inflate because it finds the annotated ids
     * in that inflated hierarchy, and the fonts can only be applied once the fields are bound.
     */
    public void init(Context context) {
        inflate(getContext(), R.layout.view_profile_header, this);
        ButterKnife.inject(this);

        FontMan.setRegular(buttonUnfollow, buttonFollow);
        FontMan.setLightItalic(textViewBio);
        FontMan.setLight(buttonPosts, buttonWishlist, followersLabel, followingLabel, commonInterestsLabel, followersCount,
                followingCount, commonInterestsCount);
    }

    /**
     * Colours exactly one tab as active. For example, with activeButton set to buttonWishlist's
     * id, wishlist gets the active colours and posts gets grey. Any other value, including the
     * initial posts id, gives the reverse.
     */
    private void updateTabButtonsUI() {
        if (activeButton == buttonWishlist.getId()) {
            configureButton(buttonPosts, false);
            configureButton(buttonWishlist, true);
        }else{
            configureButton(buttonPosts, true);
            configureButton(buttonWishlist, false);
        }
    }

    /**
     * The active style uses the colour that InterestsMan derives from the member's interest
     * string, with white text. When the member has no interest string, the background is left as
     * it was and only the text turns white. The inactive style uses the grey action-bar background
     * with dark grey text.
     */
    private void configureButton(Button button, boolean isActive) {
        if (isActive) {
            if (mMember.getInterests() != null) {
                button.setBackgroundColor(InterestsMan.getInstance().getColorKeyByInterestString(mMember.getInterests()));
            }
            button.setTextColor(MainApplication.getContext().getResources().getColor(R.color.white));
        }else{
            button.setBackgroundColor(MainApplication.getContext().getResources().getColor(R.color.action_bar_background_grey));
            button.setTextColor(MainApplication.getContext().getResources().getColor(R.color.cmc_text_dark_gray));
        }
    }

    /**
     * Changes the selected tab and recolours the buttons only. Unlike onTabButtonClick, it does
     * not call the listener, send analytics or refresh the button labels.
     */
    public void selectPage(int buttonId) {
        activeButton = buttonId;
        updateTabButtonsUI();
    }

    @OnClick({R.id.buttonPosts, R.id.buttonWishlist})
    public void onTabButtonClick(Button button)
    {
        // A tap on the tab that is already active does nothing. The listener and the tracking
        // below run only on a real switch, and tabClickedListener must be set by then.
        if (activeButton != button.getId()) {
            // only proceed when the user switches to the other tab
            if (button.getId() == R.id.buttonPosts) {
                tabClickedListener.onPostsClicked();
            }else if (button.getId() == R.id.buttonWishlist) {
                // The wishlist tab cannot be opened for a member with zero likes. The method
                // returns before the listener, the tracking and the activeButton change, so posts
                // stays selected.
                if (mMember.getLikeCount() > 0) {
                    tabClickedListener.onWishlistClicked();
                }else {
                    return;
                }
            }else {
                return;
            }

            // One event name is used for each tab: wishlistViewed for wishlist and
            // experiencesViewed for posts. The namespace depends on whether the profile is the
            // user's own.
            Mixpanel.getInstance().trackMixpanelEvent(getNamespaceForMixPanel(),
                    "Nav",
                    (button.getId() == R.id.buttonWishlist ? "wishlistViewed" : "experiencesViewed"));
            // activeButton changes only after the listener has been told. Its labels and colours
            // are then redrawn, which repaints the newly active tab.
            activeButton = button.getId();
            updateButtonPostsAndWishlists();
        }
    }

    @OnClick({R.id.buttonFollow, R.id.buttonUnfollow})
    public void toggleFollowClicked(final Button button)
    {
        // A guest is shown the login dialog first. The follow change is applied only from its
        // OnLoggedIn callback, using the same captured button, so nothing happens if the guest
        // never logs in.
        if (!UserProfileMan.getInstance().isUserLoggedIn())
        {
            // guest mode
            GuestModeDialogFragment.instantiate(new GuestModeDialogFragment.OnLoggedInListener() {
                @Override
                public void OnLoggedIn()
                {
                    setFollowStatus(button);
                }
            }, R.drawable.guest_follow, R.color.guest_follow, R.string.guest_follow)
                    .show(MainActivity.getInstance().getSupportFragmentManager(), null);
        }
        else
        {
            setFollowStatus(button);
        }
    }

    private void setFollowStatus(Button button)
    {
        // The direction is taken from which of the two buttons was tapped: buttonFollow means
        // follow, and buttonUnfollow means unfollow.
        final boolean willFollow = R.id.buttonFollow == button.getId();

        // The local relationship is changed before the request is sent. The network callback below
        // then sets the final button state from the result.
        if (willFollow)
        {
            LocalRelationshipMan.getInstance().makeMemberFollowAnotherMember(UserProfileMan.getInstance().getLoggedInUser(), mMember);
        }
        else
        {
            LocalRelationshipMan.getInstance().makeMemberUnfollowAnotherMember(UserProfileMan.getInstance().getLoggedInUser(), mMember);
        }

        // Logs the tap with a willFollow property, built with an anonymous HashMap subclass whose
        // initializer block adds the single entry.
        Mixpanel.getInstance().trackMixpanelEvent(getNamespaceForMixPanel(), "CTA", "followPressed", new HashMap<String, Object>() {
            {
                put("willFollow", willFollow);
            }
        });

        MemberMan.updateFollowMember(mMember, willFollow, new NetworkMan.CompletionCallback()
        {
            @Override
            public void onResponse(Object responseObject, Throwable error)
            {
                // On success the buttons show the requested state. On error they show the state
                // before the tap: a failed follow shows Follow again, and a failed unfollow shows
                // Unfollow again, as the local relationship that MemberMan has undone.
                final boolean updateAsAlreadyFollowing = error == null ? willFollow : !willFollow;

                if (updateAsAlreadyFollowing)
                {
                    buttonFollow.setVisibility(GONE);
                    buttonUnfollow.setVisibility(VISIBLE);
                    // The AppsFlyer event fires only for a follow that succeeded. For example, a
                    // failed unfollow (willFollow false, error set) also shows Unfollow, but it is
                    // not tracked because error is not null.
                    if (error == null)
                        AppsFlyerMan.getInstance().trackEvent("AFMemberFollow", "Success", true);
                }
                else
                {
                    buttonFollow.setVisibility(VISIBLE);
                    buttonUnfollow.setVisibility(GONE);
                }

                // The follower count is read back from mMember after the request, so the label
                // shows whatever value that object holds at this point.
                followersCount.setText(mMember.getFollowedByCount() + "");

                // Trigger a refresh
                MainApplication.getBus().post(new RefreshProfilePage(UserProfileMan.getInstance().getLoggedInUser()));
            }
        });
    }

    /**
     * Rebuilds the category row from scratch. Child 0 is always the heart-mode item, and the
     * like-count callback in updateUIWithMemberData depends on that position. Nothing is built
     * when the layout field is not bound.
     */
    private void setUpCategoryItems() {
        // Remove previous list
        if (layoutProfileCategories != null) {
            layoutProfileCategories.removeAllViews();
            // Create HeartMode View
            ProfileCategoryItemView categoryItem = ProfileCategoryItemView.newProfileCategoryItemView(getContext());
            categoryItem.configureForHeartMode(mMember.getStatus(), mMember.getTotalExperienceLikes());
            layoutProfileCategories.addView(categoryItem);

            // And configure the remaining
            List<HLCategory> allCategories = mMember.getTopCategories();
            // A member with no top categories gets a hint text beside the heart item instead of
            // category tiles.
            if (allCategories.size() < 1) {
                // Show Message
                TextView textView = new TextView(getContext());
                textView.setText(R.string.profile_hint_text);
                // LayoutParams here is the inherited LinearLayout.LayoutParams. A width of 0 with
                // weight 3 lets the hint share the row by weight with the heart item.
                textView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3f));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.cmc_text_gray));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                FontMan.setRegular(textView);
                layoutProfileCategories.addView(textView);

            } else {
                for (HLCategory category : allCategories) {
                    // Create a category view
                    categoryItem = ProfileCategoryItemView.newProfileCategoryItemView(getContext());
                    categoryItem.configureForCategoryMode(category);
                    layoutProfileCategories.addView(categoryItem);
                }
            }
        }
    }

    /**
     * Renders everything from mMember and can be called again whenever the data changes.
     * Categories are set up before the profile image so that the heart item already exists when
     * the image's like-count callback fires.
     */
    public void updateUIWithMemberData() {
        if (mMember != null) {
            // Set up Categories
            setUpCategoryItems();

            // Now set up the rest
            updateButtonPostsAndWishlists();
            updateFollowerRelatedCounts();

            // Final Setup
            int mainColor = InterestsMan.getInstance().getColorKeyByInterestString(mMember.getInterests());
            // Two colours are derived from the same interest string: the single-argument call and
            // the call with false. Both are passed to the large profile image.
            int secondaryColor = InterestsMan.getInstance().getColorKeyByInterestString(mMember.getInterests(), false);
            // For profile Image
            mProfileImage.setup(mainColor, secondaryColor, mMember.getImgId(), mMember.getTotalExperienceLikes(), new LikeCountAnimationChange() {
                @Override
                public void onChange(int actualLikeCount)
                {
                    // Each animated like-count step redraws the heart item at index 0 with the
                    // current count. The null check covers a row that has no children.
                    if (layoutProfileCategories.getChildAt(0) != null) {
                        ProfileCategoryItemView v = (ProfileCategoryItemView) layoutProfileCategories.getChildAt(0);
                        v.configureForHeartMode(mMember.getStatus(), actualLikeCount);
                    }
                }
            });

            // for Bio
            if (mMember.getBio() == null || mMember.getBio().length() <= 0) {
                textViewBio.setVisibility(GONE);
            }else{
                textViewBio.setText(mMember.getBio());
                textViewBio.setVisibility(VISIBLE);
            }

            // Control Follow Buttons
            boolean ownProfile = UserProfileMan.getLoggedInMemberID() != null && mMember.getMemberid().equals(UserProfileMan.getLoggedInMemberID());
            if (ownProfile) {
                layoutButtonsAlienProfile.setVisibility(GONE);
            }else {
                layoutButtonsAlienProfile.setVisibility(VISIBLE);
                // The initial follow button comes from the local relationship state, not from the
                // server.
                if (LocalRelationshipMan.getInstance().isCurrentUserFollowingMember(mMember)) {
                    buttonFollow.setVisibility(GONE);
                    buttonUnfollow.setVisibility(VISIBLE);
                }else{
                    buttonFollow.setVisibility(VISIBLE);
                    buttonUnfollow.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * A zero count shows the "no posts" or "no wishlist" string. Any other count is rendered from
     * HTML with the number in bold; for example, 5 experiences becomes the posts label followed by
     * a bold 5. The tab colours are then reapplied.
     */
    private void updateButtonPostsAndWishlists() {
        // Posts and wishlist count
        buttonPosts.setText(mMember.getExperienceCount() == 0 ? getContext().getString(R.string.profile_no_posts) :
                Html.fromHtml(getContext().getString(R.string.profile_posts) + " <b>" + mMember.getExperienceCount() + "</b>"));
        buttonWishlist.setText(mMember.getLikeCount() == 0 ? getContext().getString(R.string.profile_no_wishlist) :
                Html.fromHtml(getContext().getString(R.string.profile_wishlist)+ " <b>" + mMember.getLikeCount() + "</b>"));

        // Update the colors again, if data set again
        updateTabButtonsUI();
    }

    private void updateFollowerRelatedCounts() {
        // A null count shows the loading string instead of a number, which allows the header to be
        // drawn before the counts arrive.
        followersCount.setText((mMember.getFollowedByCount() != null ? "" + mMember.getFollowedByCount() :
                getContext().getString(R.string.profile_loading)));
        followingCount.setText((mMember.getFollowingCount() != null ? "" + mMember.getFollowingCount() :
                getContext().getString(R.string.profile_loading)));

        // Common Interests
        boolean ownProfile = UserProfileMan.getLoggedInMemberID() != null && mMember.getMemberid().equals(UserProfileMan.getLoggedInMemberID());
        // On the user's own profile the third counter shows how many interests the member has. On
        // someone else's profile it shows how many interests the logged-in user shares with them,
        // or "0" for a guest.
        if (ownProfile) {
            commonInterestsLabel.setText(R.string.profile_interests);
            commonInterestsCount.setText("" + InterestsMan.getInstance().getInterestCountFromString(mMember.getInterests()));
        }else{
            commonInterestsLabel.setText(R.string.profile_common_interests);
            if (UserProfileMan.getInstance().getLoggedInUser() != null) {
                commonInterestsCount.setText("" + InterestsMan.getInstance().getCommonInterestCountFromString(
                        UserProfileMan.getInstance().getLoggedInUser().getInterests(), mMember.getInterests()));
            }else {
                commonInterestsCount.setText("0");
            }
        }
    }

    /**
     * Receives tab switches from onTabButtonClick. Wishlist is reported only for members with at
     * least one like.
     */
    public interface TabClickListener {
        void onPostsClicked();
        void onWishlistClicked();
    }
    private TabClickListener tabClickedListener;

    /**
     * Only stores the member. updateUIWithMemberData must be called to draw it.
     */
    public void setMember(HLMember otherMember)
    {
        mMember = otherMember;
    }

    public void setTabClickedListener(TabClickListener listener) {
        tabClickedListener = listener;
    }

    @OnClick(R.id.followers) void openFollowers()
    {
        // Opens the followers list only when the count is known and positive. A null or zero count
        // leaves the tap without effect.
        if (mMember.getFollowedByCount() != null && mMember.getFollowedByCount() > 0) {
            MainActivity.getInstance().pushFragmentInsideTab(FollowListFragment.instantiate(FollowListFragment.TYPE.FOLLOWERS, mMember));
            // Mixpanel
            Mixpanel.getInstance().trackMixpanelEvent(getNamespaceForMixPanel(), "Nav", "followersViewed");
        }
    }

    @OnClick(R.id.following) void openFollowing()
    {
        // Same rule as the followers list, applied to the following count.
        if (mMember.getFollowingCount() != null && mMember.getFollowingCount() > 0) {
            MainActivity.getInstance().pushFragmentInsideTab(FollowListFragment.instantiate(FollowListFragment.TYPE.FOLLOWING, mMember));
            // Mixpanel
            Mixpanel.getInstance().trackMixpanelEvent(getNamespaceForMixPanel(), "Nav", "followeesViewed");
        }
    }

    @OnClick(R.id.interests) void openInterests()
    {
        // Decides from the text currently shown in the counter, not from the member. It therefore
        // relies on updateFollowerRelatedCounts having filled that view.
        if (!commonInterestsCount.getText().equals("0")) {
            MainActivity.getInstance().pushFragmentInsideTab(InterestsListFragment.instantiate(mMember));
            // Mixpanel
            Mixpanel.getInstance().trackMixpanelEvent(getNamespaceForMixPanel(), "Nav", "interestsViewed");
        }
    }

    /**
     * Groups analytics events as ownProfile or profile, using the same own-profile test as the
     * rendering code.
     */
    private String getNamespaceForMixPanel() {
        boolean ownProfile = UserProfileMan.getLoggedInMemberID() != null && mMember.getMemberid().equals(UserProfileMan.getLoggedInMemberID());

        return ownProfile ? "ownProfile" : "profile";
    }

    private HeaderViewSizeChanged mHeaderViewSizeChanged;
    public void setHeaderViewSizeChanged(HeaderViewSizeChanged changed) {
        mHeaderViewSizeChanged = changed;
    }

    /**
     * Forwards the new height in pixels to the listener each time the framework reports a size
     * change, after the superclass has handled it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mHeaderViewSizeChanged != null) {
            mHeaderViewSizeChanged.onNewHeight(h);
        }
    }

    /**
     * Lets a container adjust to the header's measured height whenever it changes.
     */
    public interface HeaderViewSizeChanged {
        public void onNewHeight(int height);
    }
}
