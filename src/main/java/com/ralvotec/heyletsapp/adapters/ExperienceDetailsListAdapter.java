/*
 * Feeds a RecyclerView with one full-width card per experience, taking items, count and ids from
 * an ExperienceMan. onBindViewHolder hands each position to ExperienceItemViewHolder.update, which
 * fills the card and builds a WishlistersMan and a WishlisterAdapter for the horizontal strip of
 * members who wishlisted it. The holder receives that manager's load events and refreshes the
 * strip when a page arrives. Clicks on a card open the creator's or a wishlister's profile, toggle
 * the wishlist state (prompting guests to log in first), or share a shortened link. A single
 * URLShortener field is shared by all holders and is created on the first share.
 */
package com.ralvotec.heyletsapp.adapters;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.fragments.GuestModeDialogFragment;
import com.ralvotec.heyletsapp.fragments.ProfileFragment;
import com.ralvotec.heyletsapp.fragments.SharingFragment;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.managers.CategoryColorMan;
import com.ralvotec.heyletsapp.managers.ExperienceMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.managers.MessageMan;
import com.ralvotec.heyletsapp.managers.URLShortener;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.managers.WishlistersCacheMan;
import com.ralvotec.heyletsapp.managers.WishlistersMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.DateHelper;
import com.ralvotec.heyletsapp.util.EndlessRecyclerOnScrollListener;
import com.ralvotec.heyletsapp.util.RecyclerItemClickListener;
import com.ralvotec.heyletsapp.util.Util;
import com.makeramen.roundedimageview.RoundedImageView;
import com.noveogroup.android.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExperienceDetailsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: an experience card, or any position whose item is not an HLExperience.
     */
    private final int ITEM_TYPE_EXPERIENCE = 0;
    private final int ITEM_TYPE_LOADING = 1;
    URLShortener shortener;
    /**
     * Milliseconds during which further wishlister taps are ignored after a profile was opened.
     */
    private final int CLICK_TIMEOUT = 1000;

    /**
     * Source of every item, count and id this adapter reports. Adapter positions are used directly
     * as the manager's positions.
     */
    ExperienceMan manager;

    public ExperienceDetailsListAdapter(ExperienceMan manager) {
        this.manager = manager;
    }

    @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // Only the experience type inflates a card; for any other view type vh stays null.
        switch (viewType){
            case ITEM_TYPE_EXPERIENCE:
                View vItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_experience_detail_item, parent, false);
                vh = new ExperienceItemViewHolder(vItem);
                break;
            default:
                break;
        }
        return vh;
    }

    /**
     * Holds one card's views and the experience last bound to it. It implements
     * ExperienceLoadEvents so its WishlistersMan can report page loads back to it.
     */
    public class ExperienceItemViewHolder extends
            RecyclerView.ViewHolder implements ExperienceLoadEvents{

        @InjectView(R.id.place_icon)        RoundedImageView mPlaceIcon;
        @InjectView(R.id.place_category)    TextView mPlaceCategory;
        @InjectView(R.id.image)             ImageView mImage;
        @InjectView(R.id.description)       TextView mDescription;
        @InjectView(R.id.member_profile)    RoundedImageView mMemberProfile;
        @InjectView(R.id.member_name)       TextView mMemberName;
        @InjectView(R.id.date)              TextView mDate;
        @InjectView(R.id.wishlist)          ImageView mWishList;
        @InjectView(R.id.wishlist_count)    TextView mWishListCount;
        @InjectView(R.id.rootView)          View mRootView;
        @InjectView(R.id.heart)             RoundedImageView iv;
        @InjectView(R.id.wishlisterRv)      RecyclerView wishlistersList;
        @InjectView(R.id.wishlister_empty_view) TextView mWishlistersEmptyView;



        /**
         * The secondary text color as a hex string without its first two digits, built once in the
         * constructor.
         */
        private String mSecondaryColor;
        /**
         * Set by update and read by the profile and share handlers, so those act on the item most
         * recently bound to this holder.
         */
        HLExperience experience;
        WishlisterAdapter wishlisterAdapter;
        WishlistersMan mWishlistersManager;
        /**
         * Set to false for CLICK_TIMEOUT after a wishlister's profile is opened, so a repeated tap
         * does not push another profile page.
         */
        private boolean canOpenWishlisterProfilePage = true;

        public ExperienceItemViewHolder(View itemView) {
            super(itemView);
            // Injection must happen first because every layout change below uses the injected
            // fields.
            ButterKnife.inject(this, itemView);

            // The image is as tall as half the screen width, for example 540 px on a 1080 px wide
            // screen, and sits below the view with id place.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            Util.getScreenWidth()/2);

            layoutParams.addRule(RelativeLayout.BELOW, R.id.place);
            mImage.setLayoutParams(layoutParams);

            // set the width of the item to the screen width
            RecyclerView.LayoutParams rvLp = (RecyclerView.LayoutParams)mRootView.getLayoutParams();
            rvLp.width = Util.getScreenWidth();
            mRootView.setLayoutParams(rvLp);

            FontMan.setLight(mDescription, mMemberName, mDate, mWishListCount);
            FontMan.setRegular(mWishlistersEmptyView);

            // The same horizontal layout manager is passed to the endless scroll listener below.
            LinearLayoutManager llm = new LinearLayoutManager(MainApplication.getContext());
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            wishlistersList.setLayoutManager(llm);

            // keep the touch in the horizontal list unless the gesture turns out to be vertical
            wishlistersList.setOnTouchListener(new View.OnTouchListener() {
                // define touch mode here
                private final float kThreshold = 40.f;
                private float xInitial = 0.f;
                private float yInitial = 0.f;

                // True once the current gesture has been classed; reset on up or cancel.
                private boolean isModeDetermined = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // keep the initial x, y
                    if (MotionEvent.ACTION_DOWN == event.getAction()) {
                        // From touch-down the parent may not intercept, so the list gets the first
                        // claim on the gesture.
                        wishlistersList.getParent().requestDisallowInterceptTouchEvent(true);
                        xInitial = event.getX();
                        yInitial = event.getY();
                    }

                    // On lift or cancel the parent may intercept again, and the next gesture is
                    // classed afresh.
                    if (MotionEvent.ACTION_UP == event.getAction() ||
                            MotionEvent.ACTION_CANCEL == event.getAction() ) {
                        wishlistersList.getParent().requestDisallowInterceptTouchEvent(false);
                        isModeDetermined = false;
                        return false;
                    }

                    // The x offset is tested first. A move of 50 px right and 60 px down therefore
                    // counts as horizontal and the list keeps the touch. Only a move under 40 px
                    // in x and over 40 px in y hands the gesture back to the parent for vertical
                    // scrolling.
                    if (!isModeDetermined && MotionEvent.ACTION_MOVE == event.getAction()) {
                        float xOffset = Math.abs(event.getX() - xInitial);
                        float yOffset = Math.abs(event.getY() - yInitial);
                        if (xOffset > kThreshold) {
                            isModeDetermined = true;
                        } else if (yOffset > kThreshold) {
                            isModeDetermined = true;
                            wishlistersList.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }

                    // Returning false in every case leaves the event to the list's own scrolling
                    // and item handling.
                    return false;
                }
            });

            wishlistersList.addOnItemTouchListener(new RecyclerItemClickListener(
                    MainApplication.getContext(),
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                // ignore the profile touch shortly after a profile was opened
                                if (canOpenWishlisterProfilePage) {

                                    Mixpanel.getInstance().trackMixpanelEvent("ExpDetails",
                                            "Cell", "WishlisterPressed");

                                    // the top cell is not the wishlisters but the heart image
                                    Long id = mWishlistersManager.getItem(position - 1).getMemberId();
                                    HLMember member = null;
                                    // The member is read from the local database first, and is
                                    // fetched over the network only when it is missing there.
                                    if (id != null)
                                        member = DatabaseManager.getMemberDao().queryForId(id);
                                    if (member != null) {
                                        canOpenWishlisterProfilePage = false;
                                        // The Handler posts to the current thread's looper and
                                        // sets the flag back to true one second later.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                canOpenWishlisterProfilePage = true;
                                            }
                                        }, CLICK_TIMEOUT);
                                        MainActivity.getInstance().pushFragmentInsideTab(
                                                ProfileFragment.newProfileFragment(member));
                                    } else if (id != null) {
                                        // The waiting dialog stays up during the fetch and is
                                        // hidden in the callback, whether the fetch succeeds or
                                        // fails.
                                        MessageMan.getInstance().showWaitingDialog();
                                        MemberMan.fetchMemberInfoForID(id, false,
                                                new NetworkMan.CompletionCallback() {
                                                    @Override
                                                    public void onResponse(Object responseObject,
                                                                           Throwable error) {
                                                        MessageMan.getInstance()
                                                                .hideWaitingDialog();
                                                        if (error == null) {
                                                            // Storing the fetched member is best effort: a
                                                            // failure here is swallowed, and the profile still
                                                            // opens from the response object.
                                                            try {
                                                                DatabaseManager.getMemberDao()
                                                                        .createOrUpdate(
                                                                                (HLMember) responseObject);
                                                            } catch (Exception ex) {
                                                                // ignore the error
                                                            }
                                                            canOpenWishlisterProfilePage = false;
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    canOpenWishlisterProfilePage = true;
                                                                }
                                                            }, CLICK_TIMEOUT);
                                                            MainActivity.getInstance()
                                                                    .pushFragmentInsideTab(ProfileFragment.newProfileFragment(
                                                                            (HLMember) responseObject));
                                                        } else {
                                                            // A failed fetch only shows a short toast and leaves
                                                            // the click flag unchanged.
                                                            Toast.makeText(MainApplication.getContext(),
                                                                    R.string.profile_load_error,
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                    }
                                }
                            } catch (Exception ex) {
                                // Any exception thrown while handling the tap is logged, and the
                                // tap is dropped.
                                Log.e(ex);
                            }
                        }
                    }));

            // When the strip scrolls toward its end, the next page is requested with this holder
            // as listener, so onLoadSuccess refreshes wishlisterAdapter.
            wishlistersList.setOnScrollListener(
                    new EndlessRecyclerOnScrollListener(llm) {
                        @Override
                        public void onLoadMore(int current_page) {
                            mWishlistersManager.load(ExperienceItemViewHolder.this);
                        }
                    }
            );

            // For example, an opaque color 0xFF8A8A8A gives "ff8a8a8a", and substring(2) keeps
            // "8a8a8a", the RGB part.
            mSecondaryColor = Integer
                    .toHexString(MainApplication.getContext().getResources()
                            .getColor(R.color.text_color_secondary))
                    .substring(2);
        }

        @Override
        public void onLoadStart(boolean isFirstPage) {

        }

        @Override
        public void onLoadSuccess(boolean isFirstPage) {
            // This refreshes the adapter built by the most recent update, because each bind
            // replaces both the manager and the adapter.
            wishlisterAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadError(boolean isFirstPage) {

        }

        @OnClick(R.id.member_profile)
        void onProfileClick() {
            // Opens the creator of the bound experience as a profile inside the current tab, then
            // records the tap.
            MainActivity.getInstance().pushFragmentInsideTab(
                    ProfileFragment.newProfileFragment(experience.getMember()));
            Mixpanel.getInstance().
                    trackMixpanelEvent("ExpDetails", "Cell", "ExpCreatorTapped");
        }

        /**
         * Runs on every bind, including for recycled holders, so it resets all per-item state:
         * view contents, tags, and a fresh wishlister manager and adapter.
         */
        public void update(int position) {
            // update the display contents
            experience = manager.getItem(position);

            ImageMan.displayImage(experience.getImageId(), mImage);

            ImageMan.displayCategoryImage(experience.getCategoryId(), mPlaceIcon);
            mPlaceIcon.setBackgroundColor(
                    CategoryColorMan.getInstance().getColor(experience.getCategoryId()));

            mPlaceCategory.setText(experience.getCategoryName());
            mPlaceCategory.setTextColor(
                    CategoryColorMan.getInstance().getColor(experience.getCategoryId()));

            // For example, the description Hi becomes "Hi" with its quotes, length 4, and the 0.9
            // size span covers 0 to 4, the whole text including the quotes.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append("\"" + experience.getDescription() + "\"");
            int transStartPos = sb.length();
            sb.setSpan(new RelativeSizeSpan(0.9f), 0, transStartPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mDescription.setText(sb);

            ImageMan.displayImage(experience.getMember().getImgId(), mMemberProfile);

            // The creator's border color is chosen from the member's interests string.
            int color = InterestsMan.getInstance()
                    .getColorKeyByInterestString(experience.getMember().getInterests());
            mMemberProfile.setBorderColor(color);

            // The name is parsed as HTML so that entities in it display as characters.
            mMemberName.setText(Html.fromHtml(experience.getMember().getName()));

            String date = DateHelper.formatExperienceDate(experience.getCreated(), true);
            // An empty formatted date hides the date view with GONE, so it takes no space.
            if (date.isEmpty()) {
                mDate.setVisibility(View.GONE);
            } else {
                mDate.setText(date);
                mDate.setVisibility(View.VISIBLE);
            }

            // likeExperience reads this tag back to find the experience, so it must be refreshed
            // on every bind.
            mWishList.setTag(position);  // tag the like
            mWishList.setSelected(experience.isWishlisted());

            // The wishlister manager is keyed by experience id and filled from the cache before
            // the network load below.
            mWishlistersManager = new WishlistersMan(experience.getId());
            // load from cache
            mWishlistersManager.initFromCache();

            wishlisterAdapter = new WishlisterAdapter(
                    mWishlistersManager,
                    new WishlisterAdapter.AdapterCountChange() {
                        @Override
                        public void onCountChanged(int count) {
                            // The count includes the heart cell at position 0. A count of 3 shows
                            // "2" and hides the empty view; a count of 1 shows "0" and shows it.
                            mWishlistersEmptyView.setVisibility(count > 1 ?
                                    View.GONE : View.VISIBLE);
                            mWishListCount.setText("" + (count - 1));
                        }
                    });
            wishlistersList.setAdapter(wishlisterAdapter);
            // Applies the same visibility rule to the count right after the adapter is set.
            mWishlistersEmptyView.setVisibility(
                    wishlisterAdapter == null || wishlisterAdapter.getItemCount() > 1 ?
                            View.GONE : View.VISIBLE);

            // Starts loading wishlisters, with this holder receiving the load events.
            mWishlistersManager.load(ExperienceItemViewHolder.this);

            mRootView.setTag(position);  // tag the experience position
        }

        @OnClick(R.id.wishlist)
        void updateWishListStatus(final View _view){
            // A guest gets a login prompt, and the like runs with the same view only after
            // OnLoggedIn fires.
            if (!UserProfileMan.getInstance().isUserLoggedIn()) {
                GuestModeDialogFragment df = GuestModeDialogFragment.instantiate(
                        new GuestModeDialogFragment.OnLoggedInListener() {
                            @Override
                            public void OnLoggedIn() {
                                likeExperience(_view);
                            }
                        },
                        R.drawable.exp_item_wisghlist_plus_small,
                        R.color.guest_like,
                        R.string.guest_like_prompt);
                df.show(MainActivity.getInstance().getSupportFragmentManager(), null);
            } else {
                likeExperience(_view);
            }
        }

        void likeExperience(final View _view) {
            // The experience comes from the position in the view's tag, not from the experience
            // field.
            final HLExperience experience = manager.getItem((int) _view.getTag());

            Mixpanel.getInstance().trackMixpanelEvent("ExpDetails",
                    "Cell",
                    "WishlistButtonPressed",
                    new HashMap<String, Object>() {{
                        // willWishlist records the state the tap asks for, which is the opposite
                        // of the current one.
                        put("willWishlist", !experience.isWishlisted());
                    }});
            // The request asks for the inverse of the current flag. The local flag flips only in
            // onResponse, so a failed request leaves the card unchanged.
            mWishlistersManager.likeExperience(experience, !experience.isWishlisted(), new Callback() {
                @Override
                public void onResponse(String response) {
                    experience.setIsWishlisted(!experience.isWishlisted());
                    // The logged-in user is added to or removed from the cache so that
                    // initFromCache below picks up the change.
                    if (experience.isWishlisted())
                        WishlistersCacheMan.getInstance().addLikeByMember(
                                UserProfileMan.getInstance().getLoggedInUser(), experience.getId());
                    else
                        WishlistersCacheMan.getInstance().removeLikeByMember(
                                UserProfileMan.getInstance().getLoggedInUser(), experience.getId());
                    mWishList.setSelected(experience.isWishlisted());
                    // A like count of zero shows empty text; any other count shows the number.
                    mWishListCount.setText(experience.getLikeCount() == 0 ? "" : "" + experience.getLikeCount());
                    mWishlistersManager.initFromCache();
                    wishlisterAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable error) {
                    // Errors are only logged; the card keeps its previous state.
                    Log.e("WishlistersMan.likeExperience (" + experience.getId() + ") response error!!", error);
                    return;
                }
            });
        }

        @OnClick( R.id.heart)
        void onHeartClick(View _view) {
        }

        @OnClick(R.id.buttonShare)
        void onShareClick(final View v) {
            // One shortener is shared by all holders of this adapter and is created on the first
            // share.
            if (shortener == null)
                shortener = new URLShortener();

            Mixpanel.getInstance().
                    trackMixpanelEvent("ExpDetails", "Cell", "SharePressed");

            // The sharing address carries the bound experience's id as its query value.
            final String sharingURL =
                    String.format("http://www.share-host.example?exp_id=%d", experience.getId());

            // The dialog is hidden in the callback whatever the outcome.
            MessageMan.getInstance().showWaitingDialog();
            shortener.getShorURL(sharingURL, new URLShortener.URLShortenerCallback() {
                @Override
                public void onResponse(String shortURL, Throwable error) {
                    MessageMan.getInstance().hideWaitingDialog();
                    // A non-null short URL opens the sharing dialog; otherwise the error's message
                    // is shown under the oops title.
                    if (shortURL != null) {
                        SharingFragment.createInstance(experience, shortURL).show(
                                MainActivity.getInstance().getSupportFragmentManager(), null);
                    } else {
                        MessageMan.getInstance().showMessage(
                                error.getLocalizedMessage(),
                                MainActivity.getInstance().getString(R.string.oops));
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only experience positions are filled; positions of any other type are left as they are.
        switch (getItemViewType(position)){
            case ITEM_TYPE_EXPERIENCE:
                ExperienceItemViewHolder holder = (ExperienceItemViewHolder)viewHolder;
                holder.update(position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null item fails instanceof and gets the loading type.
        return manager.getItem(position) instanceof HLExperience ?
                ITEM_TYPE_EXPERIENCE : ITEM_TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the manager.
        return manager.getCount();
    }

    @Override
    public long getItemId(int position) {
        // The id stays 0 when the lookup throws, for example when the item at that position is
        // null.
        long id = 0;
        try {
            id = manager.getItem(position).getId();
        } catch (Exception ex) {
            Log.e(ex);
        }
        return id;
    }

    /**
     * Collects the distinct categories of the listed experiences, keyed by category id. Two
     * experiences in category 7 yield a single HLCategory for 7, named after the later one. The
     * result follows HashMap order, not list order.
     */
    public ArrayList<HLCategory> getCategories(){
        Map<Long, HLCategory> categories = new HashMap<>();
        for (int i = 0; i < getItemCount(); i++) {
            HLExperience exp = manager.getItem(i);
            HLCategory cat = new HLCategory();
            cat.setCategoryID(exp.getCategoryId());
            cat.setName(exp.getCategoryName());
            categories.put(exp.getCategoryId(), cat);
        }
        return new ArrayList<>(categories.values());
    }
}
