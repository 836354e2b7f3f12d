/*
 * Feeds a sticky-header list of experiences, reading every row and header by position from the
 * ExperienceMan passed in, with no list of its own. getView and getHeaderView reuse tagged convert
 * views and hand binding to ViewHolder.update and HeaderViewHolder.update, returning a blank View
 * if binding throws. Each row holder handles its own clicks: opening details, the author's
 * profile, toggling the wishlist through WishlistersMan, and an edit/delete menu shown for the
 * logged-in member's own experiences on the profile tab. Clicks map back to data through positions
 * stored in view tags during update, and user actions are logged as Mixpanel events.
 */
package com.ralvotec.heyletsapp.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.ExperienceDetailsFragment;
import com.ralvotec.heyletsapp.fragments.GuestModeDialogFragment;
import com.ralvotec.heyletsapp.managers.CategoryColorMan;
import com.ralvotec.heyletsapp.managers.ExperienceMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.managers.LocationMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.managers.WishlistersCacheMan;
import com.ralvotec.heyletsapp.managers.WishlistersMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.util.DateHelper;
import com.ralvotec.heyletsapp.util.Util;
import com.ralvotec.heyletsapp.view.CustomVideoView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.noveogroup.android.log.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ExperienceListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * The only data source: the count, items and ids all come from here, and delete and the item
     * lookups in the click handlers go through it too.
     */
    private ExperienceMan mExperienceManager;
    private String categoryName;
    /**
     * When non-null, row analytics are logged under "ownProfile" or "profile" instead of
     * "ExpList", depending on whether it equals the logged-in member's id.
     */
    private Long profileScreenMemberId;
    private LayoutInflater layoutInflater = null;
    /**
     * When true, each bound row also requests images for the next few rows. It is false until
     * setIsActive is called.
     */
    private boolean isActive = false;

    /**
     * The listener is held through a WeakReference, so the adapter does not keep it alive, and
     * openMemberProfile checks whether it has been cleared.
     */
    public ExperienceListAdapter(ExperienceMan experienceManager, ExperienceListAdapterListener listener){
        this.layoutInflater = LayoutInflater.from(MainApplication.getContext());
        this.mExperienceManager = experienceManager;
        this.mListenerRef = new WeakReference<>(listener);
    }

    /**
     * The category name and this member id are copied into a holder only when getView creates it,
     * so a later change reaches only holders inflated afterwards.
     */
    public void setProfileScreenMemberId(Long profileScreenMemberId){
        this.profileScreenMemberId = profileScreenMemberId;
    }

    public void setCategoryName(String categoryName){
        this.categoryName = categoryName;
    }

    public String getCategoryName(){
        return categoryName;
    }

    public void setIsActive(boolean isActive){
        this.isActive = isActive;
    }

    public interface ExperienceListAdapterListener{
        void onUserProfileClicked(HLMember userProfile);
    }

    WeakReference<ExperienceListAdapterListener> mListenerRef;

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder viewHolder;
        try {
            // A convert view is reused only if it carries a holder tag; otherwise a new header is
            // inflated and tagged for later recycling.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (HeaderViewHolder) convertView.getTag();
            } else {
                convertView = layoutInflater.inflate(R.layout.fragment_experience_list_header, parent, false);
                viewHolder = new HeaderViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            viewHolder.update(position);
        } catch (Exception e){
            // Any exception while binding, such as a null place, yields an empty View so the list
            // can keep drawing.
            convertView = new View(MainApplication.getContext());
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the experience's own id, so headers group only consecutive rows with
        // equal ids; usually each row gets its own place header.
        return mExperienceManager.getItem(position).getId();
    }

    @Override
    public int getCount() {
        return mExperienceManager.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mExperienceManager.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the experience id itself, read through the manager like getHeaderId.
        return mExperienceManager.getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        try {
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // A fresh holder gets the adapter's category and profile member id once, here, and
                // recycled holders keep the values they were built with.
                convertView = layoutInflater.inflate(R.layout.fragment_experience_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                viewHolder.setCategoryName(categoryName);
                viewHolder.setProfileScreenMemberId(profileScreenMemberId);
                convertView.setTag(viewHolder);
            }
            viewHolder.update(position);
            view = convertView;
        } catch (Exception e) {
            // As with headers, a failed bind returns a blank placeholder row instead of throwing
            // into the ListView.
            view = new View(MainApplication.getContext());
        }

        return view;
    }

    /**
     * Holds one row's views plus its author. Because the holder is reused for other positions,
     * update must reset every view whose state depends on the item.
     */
    public class ViewHolder{
        /**
         * Set on each update and still null before the first bind, which openMemberProfile checks
         * for.
         */
        HLMember memberAuthor;
        @InjectView(R.id.image_and_videoholder) RelativeLayout mImageAndVideoHolder;
        @InjectView(R.id.image) ImageView mImage;
        @InjectView(R.id.video_view) CustomVideoView mVideoView;
        @InjectView(R.id.description) TextView mDescription;
        @InjectView(R.id.member_profile) RoundedImageView mMemberProfile;
        @InjectView(R.id.member_name) TextView mMemberName;
        @InjectView(R.id.date) TextView mDate;
        @InjectView(R.id.wishlist) ImageView mWishList;
        @InjectView(R.id.wishlist_count) TextView mWishListCount;
        @InjectView(R.id.rootView) View mRootView;
        @InjectView(R.id.separator) View mSeparator;
        @InjectView((R.id.placeholder_image)) ImageView mPlaceHolderImage;
        @InjectView((R.id.placeholder_text)) TextView mPlaceHolderText;
        @InjectView(R.id.edit_dots) ImageView mEditDots;
        @InjectView(R.id.edit_options_background) View mEditOptionsBackground;
        @InjectView(R.id.edit_options) LinearLayout mEditOptions;
        @InjectView(R.id.exp_edit)ImageView mEdit;
        @InjectView(R.id.exp_delete)ImageView mDelete;

        private String mCategoryName;
        private Long mProfileScreenMemberId;
        private String mSecondaryColor;

        ViewHolder(View view){
            ButterKnife.inject(this, view);

            // image area and edit options are half as high as the screen is wide
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.getScreenWidth()/2);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.place);
            mImageAndVideoHolder.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Util.getScreenWidth()/2);
            params.addRule(RelativeLayout.BELOW, R.id.place);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mEditOptions.setLayoutParams(params);
            FontMan.setLight(mDescription, mMemberName, mDate, mWishListCount);
            // The ARGB colour as hex with the first two characters (the alpha byte) dropped, e.g.
            // 0xFF888888 gives "ff888888" and then "888888".
            mSecondaryColor = Integer.toHexString(MainApplication.getContext().getResources().getColor(R.color.text_color_secondary)).substring(2);
        }

        void update(int position){
            final HLExperience experience = mExperienceManager.getItem(position);
            memberAuthor = experience.getMember();
            // An image id of 0 means no photo: the image view is hidden and a static placeholder
            // with text shows instead.
            if(experience.getImageId() == 0) {
                mImage.setVisibility(View.INVISIBLE);
                mPlaceHolderImage.setBackgroundResource(R.drawable.add_exp_no_photo);
                mPlaceHolderText.setVisibility(View.VISIBLE);
            }
            else{
                mImage.setVisibility(View.VISIBLE);
                // Animated dots sit behind the image while ImageMan loads it, and the placeholder
                // text is removed for this row.
                mPlaceHolderImage.setBackgroundResource(R.drawable.progress_dots_white);
                ((AnimationDrawable) mPlaceHolderImage.getBackground()).start();
                mPlaceHolderText.setVisibility(View.GONE);
                ImageMan.displayImage(experience.getImageId(), mImage);
            }

            // preload the images of the next few experiences
            if(isActive) {
                // Up to three following rows are preloaded, capped at the list end; e.g. position
                // 5 with 7 items gives upperLimit min(9, 7) = 7, so only item 6 is requested. A
                // null target only starts loading.
                int upperLimit = Math.min(position + 4, getCount());
                for (int i = position + 1; i < upperLimit; i++) {
                    ImageMan.displayImage(mExperienceManager.getItem(i).getImageId(), null);
                }
            }

            final SpannableStringBuilder descBuilder = new SpannableStringBuilder();
            // The description is wrapped in quotes and drawn at 0.9 of the TextView's size.
            descBuilder.append("\"" + experience.getDescription() + "\"");
            int descLen = descBuilder.length();
            descBuilder.setSpan(new RelativeSizeSpan(0.9f), 0, descLen , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The quoted text is set first; the posted runnable runs after layout, when getWidth
            // is the real width the measurements below need.
            mDescription.setText(descBuilder);
            if(experience.getNumberOfExperiences() > 1){
                mDescription.post(new Runnable(){
                    @Override
                    public void run() {
                        // measure the description and the experience count text separately
                        StaticLayout staticLayout = new StaticLayout(descBuilder, mDescription.getPaint(), mDescription.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
                        SpannableStringBuilder subtextBuilder = new SpannableStringBuilder();
                        subtextBuilder.append(" " + experience.getNumberOfExperiences());
                        subtextBuilder.append(" " + MainApplication.getContext().getString(R.string.experiences_number_more));
                        subtextBuilder.setSpan(new ForegroundColorSpan(MainApplication.getContext().getResources().getColor(R.color.text_color_secondary)), 0, subtextBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        subtextBuilder.setSpan(new RelativeSizeSpan(0.75f), 0, subtextBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        StaticLayout subtextStaticLayout = new StaticLayout(subtextBuilder, mDescription.getPaint(), mDescription.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);

                        int diff = (int) (mDescription.getWidth() - staticLayout.getLineWidth(staticLayout.getLineCount() -1));
                        //if diff is too small, then we add a new line
                        if (diff < subtextStaticLayout.getLineWidth(0)) {
                            mDescription.setText(TextUtils.concat(descBuilder, "\n", subtextBuilder));
                        } else {
                            mDescription.setText(TextUtils.concat(descBuilder, subtextBuilder));
                        }
                    }
                });
            }
            else{
                mDescription.setText(descBuilder);
            }


            // The author picture falls back to no_profile_picture, and its border takes the colour
            // matched to the author's interests.
            ImageMan.displayImage(experience.getMember().getImgId(), ImageMan.ImageSize.LARGE, mMemberProfile, R.drawable.no_profile_picture);
            int colorKey = InterestsMan.getInstance().getColorKeyByInterestString(experience.getMember().getInterests());
            mMemberProfile.setBorderColor(colorKey);
            mMemberName.setText(experience.getMember().getName());
            // The second argument is true when the manager has a member id, and an empty result
            // hides the date row.
            String dateString = DateHelper.formatExperienceDate(experience.getCreated(), mExperienceManager.getmMemberId() != null);
            if(dateString.isEmpty()) {
                mDate.setVisibility(View.GONE);
            }
            else {
                mDate.setText(dateString);
                mDate.setVisibility(View.VISIBLE);
            }

            // Positions are stored in view tags on each bind because holders are reused; the click
            // handlers read them back to fetch the experience.
            mWishList.setTag(position);
            mWishList.setSelected(experience.isWishlisted());
            // A like count of 0 shows an empty label rather than "0".
            mWishListCount.setText(experience.getLikeCount() == 0 ? "" : "" + experience.getLikeCount());
            mSeparator.setBackgroundColor(CategoryColorMan.getInstance().getColor(experience.getCategoryId()));
            // The root uses a keyed tag, so it can also be read from showDetailsFragment through
            // mRootView.
            mRootView.setTag(R.id.ExpItemRootTagKey, position);

            mEdit.setTag(position);
            mDelete.setTag(position);

            // The edit dots appear only on the PROFILE tab, for a logged-in user viewing their own
            // experience; otherwise they are hidden so a recycled row never keeps them.
            if("PROFILE".equals(MainActivity.SELECTED_TAB) &&
                            UserProfileMan.getInstance().isUserLoggedIn() &&
                            experience.getMember().getMemberid().equals(UserProfileMan.getLoggedInMemberID())){
                mEditDots.setVisibility(View.VISIBLE);
            }
            else{
                mEditDots.setVisibility(View.GONE);
            }
        }

        public void setCategoryName(String categoryName){
            this.mCategoryName = categoryName;
        }

        public void setProfileScreenMemberId (Long memberId){
            this.mProfileScreenMemberId = memberId;
        }

        /**
         * The overlay is sized to the row's current height so it covers the whole item while the
         * menu slides in from the right.
         */
        @OnClick(R.id.edit_dots) void showOptions(View view){
            mEditDots.setVisibility(View.GONE);
            mEditDots.startAnimation(AnimationUtils.loadAnimation( MainApplication.getContext(),android.R.anim.fade_out));
            mEditOptionsBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mRootView.getHeight()));
            mEditOptionsBackground.setVisibility(View.VISIBLE);
            mEditOptionsBackground.startAnimation(AnimationUtils.loadAnimation( MainApplication.getContext(),android.R.anim.fade_in));
            mEditOptions.setVisibility(View.VISIBLE);
            mEditOptions.startAnimation(AnimationUtils.loadAnimation( MainApplication.getContext(),R.anim.slide_right_to_left));
        }

        /**
         * Reverses showOptions: the dots fade back in, the overlay fades out and the menu slides
         * out to the right.
         */
        @OnClick(R.id.edit_options_background) void hideOptions(View view){
            mEditDots.setVisibility(View.VISIBLE);
            mEditDots.startAnimation(AnimationUtils.loadAnimation( MainApplication.getContext(),android.R.anim.fade_in));
            mEditOptionsBackground.setVisibility(View.GONE);
            mEditOptionsBackground.startAnimation(AnimationUtils.loadAnimation( MainApplication.getContext(),android.R.anim.fade_out));
            mEditOptions.setVisibility(View.GONE);
            mEditOptions.startAnimation(AnimationUtils.loadAnimation( MainApplication.getContext(),R.anim.slide_left_to_right));
        }

        /**
         * Opens the post screen on the tagged experience and closes the menu without animation.
         */
        @OnClick(R.id.exp_edit) void edit(final View view){
            MainActivity.getInstance().showPostExperienceFragment(mExperienceManager.getItem((Integer) view.getTag()));
            mEditDots.setVisibility(View.VISIBLE);
            mEditOptions.setVisibility(View.GONE);
            mEditOptionsBackground.setVisibility(View.GONE);
        }

        /**
         * The position is read from the button tag only when OK is tapped, and the delete itself
         * goes through the manager. Cancel just dismisses the dialog.
         */
        @OnClick(R.id.exp_delete) void delete(final View view){
            new AlertDialog.Builder(MainActivity.getInstance())
                    .setTitle(R.string.experience_delete_confirm_title)
                    .setMessage(R.string.experience_delete_confirm_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mEditDots.setVisibility(View.VISIBLE);
                            mEditOptions.setVisibility(View.GONE);
                            mEditOptionsBackground.setVisibility(View.GONE);
                            mExperienceManager.delete(mExperienceManager.getItem((Integer) (view.getTag())));
                        }
                    }).create().show();
        }

        /**
         * Guests get a login prompt whose callback retries the like once logged in; logged-in
         * users like immediately.
         */
        @OnClick(R.id.wishlist) void updateWishListStatus(final View clickedView){
            if (!UserProfileMan.getInstance().isUserLoggedIn()){
                GuestModeDialogFragment.instantiate(new GuestModeDialogFragment.OnLoggedInListener() {
                    @Override
                    public void OnLoggedIn() {
                        likeExperience(clickedView);
                    }
                }, R.drawable.exp_item_wisghlist_plus_small, R.color.guest_like, R.string.guest_like_prompt)
                        .show(MainActivity.getInstance().getSupportFragmentManager(), null);
            }
            else likeExperience(clickedView);
            
        }

        void likeExperience(View clickedView){
            // The experience comes from the position tagged on the wishlist icon during update.
            final HLExperience experience = mExperienceManager.getItem(((int)clickedView.getTag()));

            if(mCategoryName != null){
                // The event records the state that will be requested, the opposite of the current
                // wishlist flag.
                Mixpanel.getInstance().trackMixpanelEvent("ExpList", "Cell", "wishlistPressed", new HashMap<String, Object>() {{put("listType", mCategoryName);put("isWishlisting", !experience.isWishlisted());}});
            }
            if(mProfileScreenMemberId != null){
                Mixpanel.getInstance().trackMixpanelEvent((mProfileScreenMemberId.equals(UserProfileMan.getInstance().getLoggedInUser().getMemberid()) ? "ownProfile" : "profile"), "Cell", "expCellWishlist", new HashMap<String, Object>() {{
                    put("willWishlist", !experience.isWishlisted());}});
            }

            final WishlistersMan wishlistersManager = new WishlistersMan(experience.getId());
            // The request asks for the opposite state, and the local flag flips only in
            // onResponse, so the icon changes only after the server accepts.
            wishlistersManager.likeExperience(experience, !experience.isWishlisted(), new Callback() {
                @Override
                public void onResponse( String response) {
                    experience.setIsWishlisted(!experience.isWishlisted());
                    if(experience.isWishlisted()) {
                        WishlistersCacheMan.getInstance().addLikeByMember(UserProfileMan.getInstance().getLoggedInUser(), experience.getId());
                    } else{
                        WishlistersCacheMan.getInstance().removeLikeByMember(UserProfileMan.getInstance().getLoggedInUser(), experience.getId());
                    }
                    mWishList.setSelected(experience.isWishlisted());
                    mWishListCount.setText(experience.getLikeCount() == 0 ? "" : "" + experience.getLikeCount());

                    // update cache
                    wishlistersManager.initFromCache();
                    // Rebinds all visible rows from the data, so the list shows the change even if
                    // this holder has been reused for another position meanwhile.
                    ExperienceListAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable error) {

                }
            });
        }

        @OnClick({R.id.member_profile, R.id.member_name}) void openMemberProfile(final View view){
            // The listener may have been cleared because it is held weakly, and memberAuthor is
            // null until update has run, so both are checked first.
            ExperienceListAdapterListener listener = mListenerRef.get();
            if(null == memberAuthor)
                Log.e("Member data not yet loaded!");
            else if(null == listener)
                Log.e("Listener is now null!");
            else{
                if(mProfileScreenMemberId != null){
                    boolean isOwnProfile = UserProfileMan.getInstance().isUserLoggedIn() && mProfileScreenMemberId.equals(UserProfileMan.getInstance().getLoggedInUser().getMemberid());
                    Mixpanel.getInstance().trackMixpanelEvent((isOwnProfile ? "ownProfile" : "profile"),
                            "Cell", "expCellSelected");
                }
                else{
                    Mixpanel.getInstance().trackMixpanelEvent("ExpList", "Cell", "profilePressed", new HashMap<String, Object>(){{
                        put("listType", mCategoryName);}});
                }
                listener.onUserProfileClicked(memberAuthor);
            }
        }

        /**
         * The position is read from the clicked root view's keyed tag.
         */
        @OnClick(R.id.rootView) void showDetails(View view) {
            HLExperience experience = mExperienceManager.getItem((int)view.getTag(R.id.ExpItemRootTagKey));
            MainActivity.getInstance().pushFragmentInsideTab(ExperienceDetailsFragment.createInstance(experience));
            trackMixpanelOpenDetails();
        }

        @OnClick(R.id.image_and_videoholder) void showDetailsFragment(View view) {
            // The media area has no position tag of its own, so this reads the same keyed tag from
            // mRootView.
            HLExperience experience = mExperienceManager.getItem((int)mRootView.getTag(R.id.ExpItemRootTagKey));
            MainActivity.getInstance().pushFragmentInsideTab(ExperienceDetailsFragment.createInstance(experience));
            trackMixpanelOpenDetails();
        }

        /**
         * Profile-screen lists log "expCellSelected" under ownProfile or profile, and other lists
         * log "experienceSelected" with the lower-cased category name.
         */
        void trackMixpanelOpenDetails(){
            if(mProfileScreenMemberId != null){
                boolean isOwnProfile = UserProfileMan.getInstance().isUserLoggedIn() && (mProfileScreenMemberId.equals(UserProfileMan.getInstance().getLoggedInUser().getMemberid()));
                Mixpanel.getInstance().trackMixpanelEvent((isOwnProfile ? "ownProfile" : "profile"),
                        "Cell", "expCellSelected");
            }
            else{
                Mixpanel.getInstance().trackMixpanelEvent("ExpList", "Cell", "experienceSelected", new HashMap<String, Object>(){{
                    put("listType", mCategoryName.toLowerCase());}});
            }
        }
    }

    /**
     * Binds the place header shown above each row: category icon and colour, place name, detail
     * line and distance.
     */
    public class HeaderViewHolder{
        @InjectView(R.id.place_icon) RoundedImageView mPlaceIcon;
        @InjectView(R.id.place_name) TextView mPlaceName;
        @InjectView(R.id.place_detail) TextView mPlaceDetail;
        @InjectView(R.id.place_distance) TextView mPlaceDistance;

        HeaderViewHolder(View view){
            ButterKnife.inject(this, view);
            FontMan.setRealRegular(mPlaceName);
            FontMan.setLight(mPlaceDetail, mPlaceDistance);
        }

        void update(int position){
            HLExperience experience = mExperienceManager.getItem(position);
            ImageMan.displayCategoryImage(experience.getCategoryId(), mPlaceIcon);
            mPlaceIcon.setBackgroundColor(CategoryColorMan.getInstance().getColor(experience.getCategoryId()));
            mPlaceName.setText(experience.getPlace().getPlaceName());

            // The detail line prefers the category name, then the address when the neighbourhood
            // is empty, otherwise the neighbourhood.
            if(!TextUtils.isEmpty(experience.getCategoryName()))
                mPlaceDetail.setText(experience.getCategoryName());
            else if(TextUtils.isEmpty(experience.getPlace().getNeighborhood()))
                mPlaceDetail.setText(experience.getPlace().getAddress());
            else if(!TextUtils.isEmpty(experience.getPlace().getNeighborhood()))
                mPlaceDetail.setText(experience.getPlace().getNeighborhood());

            mPlaceDetail.setTextColor(CategoryColorMan.getInstance().getColor(experience.getCategoryId()));
            // The distance text comes from LocationMan, using the place's latitude and longitude.
            mPlaceDistance.setText(LocationMan.getInstance().getDistance(experience.getPlace().getLat(), experience.getPlace().getLon()));
        }
    }
}
