/*
 * Builds the header of an experience detail page: a map of the experience's place, a snapping
 * horizontal list of experiences at that place, address, distance, a summary, category rows and
 * action buttons for directions, Uber, phone and website. The public constructor inflates and
 * binds the layout, registers on the event bus, and then prepareViews sets up the list, the
 * delayed map, the header geometry and one shared touch listener. The map's state is held in the
 * header's negative margin, which runs from 0 (expanded) to the action bar height (collapsed);
 * drags, ExpandAnimation and setHeaderMargin all move it, and changeBlurToPercentage fades the
 * cover, the marker and the category overlay to match. The host fragment must forward
 * onFragmentResume, onFragmentPause and onDestroySuperView.
 */
package com.ralvotec.heyletsapp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.ExperienceCommentsAdapter;
import com.ralvotec.heyletsapp.adapters.ExperienceDetailsListAdapter;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.events.LikeCountChange;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.managers.CategoryColorMan;
import com.ralvotec.heyletsapp.managers.ExperienceMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.ralvotec.heyletsapp.managers.LocationMan;
import com.ralvotec.heyletsapp.managers.UberMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLPlace;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Util;
import com.makeramen.roundedimageview.RoundedImageView;
import com.noveogroup.android.log.Log;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExperienceDetailsHeaderView extends LinearLayout {

    @InjectView(R.id.headerView) View headerView;
    @InjectView(R.id.details) View detailsView;
    @InjectView(R.id.mapview) MapView mapView;
    @InjectView(R.id.placeView) View placeView;
    @InjectView(R.id.placeAddress) TextView placeAddress;
    @InjectView(R.id.placeDistance) TextView placeDistance;
    @InjectView(R.id.contentCoverView) View contentCoverView;
    @InjectView(R.id.action_bar) ActionBar mActionBar;
    @InjectView(R.id.list) SnappingRecyclerView mHorizontalExperienceList;
    @InjectView(R.id.categoryOverlay) View categoryOverlay;
    @InjectView(R.id.placeSummary) TextView placeSummary;
    @InjectView(R.id.buttonsContainer) View mButtonsContainer;
    @InjectView(R.id.categoryList) View mCategoryList;
    @InjectView(R.id.buttonNextExperience) ImageButton nextExperienceButton;
    @InjectView(R.id.buttonPrevExperience) ImageButton prevExperienceButton;

    /**
     * Axis a drag is locked to; it stays none until the finger moves 3dp from the last recorded
     * point.
     */
    enum Direction{ none, vert, hor };
    private LinearLayoutManager linearLayoutManager;
    private ExperienceSwipeListener experienceSwipeListener;

    /**
     * Half the action bar height, set in prepareViews; drag snapping compares margins with it and
     * with 0.7 of it.
     */
    float headerAniThreshold;
    /**
     * Raw screen coordinates of the last recorded touch point. They are updated during moves, so
     * each move measures only the latest delta.
     */
    float touchStartX;
    float touchStartY;
    Direction mDirection;
    /**
     * Set only by expandMap and collapseMap and read only by onPressedHeaderContent. It can differ
     * from isMapExpanded, which reads the margin instead.
     */
    boolean mapExpanded = false;
    /**
     * True from ACTION_DOWN until the gesture stops resizing the header, either because the margin
     * hits a limit or because a snap has been triggered; later moves in that gesture are then
     * ignored.
     */
    boolean process = false;
    @InjectView(R.id.uber)
    Button uber;
    @InjectView(R.id.phone)
    Button phone;
    @InjectView(R.id.website)
    Button website;
    @InjectView(R.id.directions) Button directions;

    private ExperienceDetailsListAdapter experienceListAdapter;
    public static final String EXP_KEY = "experience";
    /**
     * Upper bound for the content cover's alpha; changeBlurToPercentage scales the collapse
     * fraction by it.
     */
    public static final float HLExperiencePlaceHeaderContentCoverMaxAlpha = 1f;
    GoogleMap map;
    Marker mMarker;

    /**
     * Backs the horizontal list. prepareViews seeds it with the page's experience and
     * reloadCollection fills it with the rest of the place's experiences.
     */
    ExperienceMan mExperienceManager =  new ExperienceMan("");
    HLExperience experience;

    private UberMan uberHelper;
    /**
     * Outer list this header sits in. Its scroll position gates header dragging, and its adapter
     * is refreshed on like changes.
     */
    LockableListView parentListView;

    private ViewCommentsEditor viewCommentsEditor;

    /**
     * Hides the keyboard of the comment editor before going back, so viewCommentsEditor must be
     * set, which only the public constructor does.
     */
    View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.hideKeyboard(viewCommentsEditor.mEditTextCommentBody);
            MainActivity.getInstance().onBackPressed();
        }
    };

    private boolean shouldResizeDetailsView = true;       // set when the details view should be resized to the centered item's height
    private View lastCenterView = null;

    /**
     * Runs on every layout pass but acts only after updateListHeight has set the flag: it sizes
     * detailsView to the measured height of the centred list item and then clears the flag. Layout
     * is requested only when the height differs, so a matching height causes no further layout
     * pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(shouldResizeDetailsView) {
                final View v = mHorizontalExperienceList.getCenterView();
                int height = v.getHeight();
                ViewGroup.LayoutParams lp = detailsView.getLayoutParams();
                if(lp.height != height) {
                    lp.height = height;
                    detailsView.setLayoutParams(lp);
                    ExperienceDetailsHeaderView.super.requestLayout();
                }
                shouldResizeDetailsView = false;
            }
        }
    };

    /**
     * These constructors inflate and bind but never call prepareViews, so the experience, parent
     * list and editor stay null.
     */
    private ExperienceDetailsHeaderView(Context context) {
        super(context);
        init(context);
    }

    private ExperienceDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private ExperienceDetailsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The three fields are stored before init and prepareViews because prepareViews reads
     * experience straight away and later callbacks use the parent list and editor.
     */
    public ExperienceDetailsHeaderView(Context context, HLExperience experience, LockableListView listParent, ViewCommentsEditor viewCommentsEditor) {
        super(context);

        this.experience = experience;
        this.parentListView = listParent;
        this.viewCommentsEditor = viewCommentsEditor;

        setBackgroundColor(getResources().getColor(R.color.white));
        init(context);
        prepareViews();
    }


    /**
     * Applies one margin m to three views. The header gets top and bottom margins of -m, the
     * action bar is pushed down by m and the button bar up by m; with m = 56 these are -56, 56 and
     * 56.
     */
    void updateHeaderMargin(int margin)
    {
        LinearLayout.LayoutParams flp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        flp.setMargins(0, -margin, 0, -margin);
        headerView.setLayoutParams(flp);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mActionBar.getLayoutParams();
        lp.setMargins(0,margin,0,0);
        mActionBar.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mButtonsContainer.getLayoutParams();
        lp2.setMargins(0,0,0,margin);
        mButtonsContainer.setLayoutParams(lp2);
    }

    /**
     * Maps an animation weight in [-1, 1] to a margin. A negative weight scales currentMargin
     * toward 0, so with weight -0.5 a margin of 40 becomes 20. A positive weight moves it toward
     * the action bar height, so with height 56, current 40 and weight 0.5, the result is
     * 16*0.5+40 = 48.
     */
    void setHeaderMargin(float weight, int currentMargin) {
        final int amount = (int) getResources().getDimension(R.dimen.action_bar_height);
        final float px = amount - currentMargin;

        final int margin = (int) (weight <= 0 ? currentMargin * (1 + weight) : px * weight + currentMargin);

        updateHeaderMargin(margin);
        // Collapse fraction of the new margin: 48 of a 56px bar gives about 0.857, and 0 means
        // fully expanded.
        final float p = (float) margin / (float) amount;

        changeBlurToPercentage(p);
    }

    /**
     * True for any margin other than exactly the bar height, so it is also true mid-drag and
     * mid-animation, not only when fully open.
     */
    boolean isMapExpanded() {
        LinearLayout.LayoutParams flp = (LinearLayout.LayoutParams) headerView.getLayoutParams();

        return Math.abs(flp.topMargin) != (int) getResources().getDimension(R.dimen.action_bar_height);
    }

    // returns the current margin
    int setHeaderMarginInPx(int px) {
        final int amount = (int) getResources().getDimension(R.dimen.action_bar_height);

        LinearLayout.LayoutParams flp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        int current = Math.abs(flp.topMargin);

        // A px of 0 only reads the margin, which the touch code uses to sample it. Otherwise the
        // margin moves by px and is clamped to 0..bar height: with current 50, px 20 and bar 56,
        // 70 clamps to 56.
        if(px != 0) {
            int margin = px + current;
            if(margin < 0)
                margin = 0;
            if(margin > amount)
                margin = amount;
            updateHeaderMargin(margin);

            final float p = (float) margin / (float) amount;
            changeBlurToPercentage(p);

            current = margin;
        }

        return current;
    }

    /**
     * Inflation must come before inject, because inject looks the views up among the children just
     * added. Bus registration is what delivers onLikeCountChange.
     */
    private void init(Context context) {
        inflate(getContext(), R.layout.header_experience_details, this);
        ButterKnife.inject(this);

        MainApplication.getBus().register(this);
    }

    public void onDestroySuperView() {
        // we need to manually dereference and unregister the views
        detailsView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        // Otto throws when unregistering an object that is not registered; the exception is logged
        // so teardown still finishes.
        try {
            MainApplication.getBus().unregister(this);
        } catch (Exception e) {
            Log.e("Otto runtime exception in header view on detail page", e);
        }
    }

    /**
     * Acts only when the centred item has changed. It first resets detailsView to 80% of screen
     * height so the new item can lay out at full size, then lets globalLayoutListener shrink or
     * grow it to that item's measured height.
     */
    void updateListHeight() {
        if(lastCenterView != mHorizontalExperienceList.getCenterView()) {
            lastCenterView = mHorizontalExperienceList.getCenterView();
            shouldResizeDetailsView = true;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)detailsView.getLayoutParams();
            lp.height = (int)(Util.getScreenHeight() * 0.80f);
            detailsView.setLayoutParams(lp);
            requestLayout();
        }
    }

    private boolean isResumePending = false;
    private boolean isMapInitialized = false;
    /**
     * Before the delayed map set-up has run, a resume is only remembered;
     * scheduleMapInitialization applies it right after onCreate.
     */
    public void onFragmentResume() {
        if(isMapInitialized)
            mapView.onResume();
        else
            isResumePending = true;
    }

    public void onFragmentPause() {
        if(isMapInitialized)
            mapView.onPause();
    }

    /**
     * Map set-up waits 400ms on the calling thread's looper. isMapInitialized is set right after
     * getMapAsync, before the map is ready, so onResume and onPause may reach the MapView while
     * the GoogleMap is still null. The map starts non-clickable so it takes no pans while
     * collapsed.
     */
    void scheduleMapInitialization() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapView.onCreate(null);
                mapView.setClickable(false);
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                        map.getUiSettings().setMyLocationButtonEnabled(false);
                        map.setMyLocationEnabled(true);

                        addMarker();

                        final HLPlace place = experience.getPlace();
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLat(), place.getLon()), 14f);
                        map.moveCamera(cameraUpdate);
                        // Weight 1 from margin 0 sets the full bar height, which is the collapsed
                        // state; since p becomes 1, the marker just added gets alpha 0.
                        setHeaderMargin(1,0);
                    }
                });
                isMapInitialized = true;
                if (isResumePending) {
                    mapView.onResume();
                    isResumePending = false;
                }
            }
        }, 400l);
    }

    /**
     * MapsInitializer runs before any map or BitmapDescriptorFactory use, which the Maps library
     * requires.
     */
    void prepareViews() {
        MapsInitializer.initialize(MainApplication.getContext());

        mActionBar.setTitle(experience.getPlace().getPlaceName(), R.style.ActionBarTitleLargeOrange);
        mActionBar.addIcon(R.drawable.nav_back_button, ActionBar.SIDE.LEFT, mBackClickListener);
        mActionBar.setSeparatorVisibility(View.GONE);

        // setup horizontal experience list
        mHorizontalExperienceList.setItemAnimator(new FadeInUpAnimator());
        mHorizontalExperienceList.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mHorizontalExperienceList.setLayoutManager(linearLayoutManager);

        // The list first holds only the page's own experience, so it renders at once;
        // reloadCollection later replaces the contents and refreshes the adapter.
        mExperienceManager.addExperience(experience);
        experienceListAdapter = new ExperienceDetailsListAdapter(mExperienceManager);
        mHorizontalExperienceList.setAdapter(experienceListAdapter);

        // snapping
        mHorizontalExperienceList.setSnapEnabled(true, true);

        scheduleMapInitialization();

        // Header geometry
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.height = (int) (Util.getScreenHeight() * 0.55f);
        headerView.setLayoutParams(lp);

        // With a 56px bar this is 28, so drags snap around 19.6 and 28.
        headerAniThreshold = getResources().getDimension(R.dimen.action_bar_height) / 2;


        // experience detail view (height = 80%)
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)detailsView.getLayoutParams();
        ll.height = (int)(Util.getScreenHeight() * 0.80f);
        detailsView.setLayoutParams(ll);

        // attach resize listener
        detailsView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // When a scroll settles, the first visible item counts as the current experience; arrows,
        // the listener and the details height are all updated from it.
        mHorizontalExperienceList.setParentListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();

                    onSwitchingToNewExperience(firstVisible);
                    updateListHeight();
                }
            }
        });

        // While the header is not fully collapsed, every touch on the list is intercepted, so the
        // experiences cannot be swiped horizontally then.
        mHorizontalExperienceList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return isMapExpanded();
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        // One listener serves the overlay, the category list and the experience list, turning
        // vertical drags into header margin changes. scrollOffset is the top of the outer list's
        // first child; any non-zero value means the outer list is scrolled away from its top.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                parentListView.setScrollingEnabled(!isMapExpanded());
                int y = (int)event.getRawY();
                int x = (int)event.getRawX();
                int scrollOffset = parentListView.getChildAt(0).getTop();

                boolean res = false;

                switch (event.getAction()) {
                    // Starts a gesture: it stops the parent from stealing events, arms process,
                    // clears the axis, re-centres the list and returns true so the later events
                    // arrive.
                    case MotionEvent.ACTION_DOWN:

                        touchStartY = y;
                        touchStartX = x;

                        mHorizontalExperienceList.getParent().requestDisallowInterceptTouchEvent(true);
                        process = true;
                        mDirection = Direction.none;

                        mHorizontalExperienceList.scrollToCenter();

                        res = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        mHorizontalExperienceList.getParent().requestDisallowInterceptTouchEvent(false);

                        // A lift on the category list releases the parent but never snaps the
                        // header.
                        if(v == mCategoryList)
                            break;

                        res = false;
                        int margin = setHeaderMarginInPx(0);
                        // Snaps on lift: with threshold 28, margin 25 is above 19.6 and collapses,
                        // while margin 15 expands. The first branch wins for any margin between
                        // 19.6 and 28.
                        if (margin > headerAniThreshold * 0.7 && process && isMapExpanded()) {
                            collapseMap(margin);
                        } else if (isMapExpanded() && margin < headerAniThreshold && process) {
                            expandMap(margin);
                        }
                        process = false;
                        res = isMapExpanded();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        res = false;
                        // dy is positive when the finger moves up.
                        float dy = touchStartY - y;
                        float dx = touchStartX - x;
                        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, MainApplication.getContext().getResources().getDisplayMetrics());

                        // Axis detection checks horizontal first, so a diagonal move of 3dp on
                        // both axes locks horizontal. A horizontal lock also scrolls a displaced
                        // outer list back to position 0.
                        if (mDirection == Direction.none)
                        {
                            if (Math.abs(dx) >= px) {
                                mDirection = Direction.hor;

                                if (scrollOffset != 0)
                                    parentListView.smoothScrollToPosition(0);
                            } else if(Math.abs(dy) >= px) {
                                mDirection = Direction.vert;
                                res = true;
                                // Breaking here skips the reset of the start point, so the next
                                // move's dy covers the whole distance since the last recorded
                                // point.
                                break;
                            }
                            touchStartY = y;
                            touchStartX = x;

                            break;
                        } else {
                            touchStartY = y;
                            touchStartX = x;
                        }

                        if(mDirection == Direction.hor)
                            break;

                        // Once process is off, the gesture no longer changes the header; moves
                        // under one pixel are also dropped.
                        if(!process || Math.abs(dy) < 1) {
                            res = false;
                            break;
                        }

                        // While the outer list is scrolled, the header ignores the drag. At the
                        // top, a downward drag (dy < 0) keeps the parent from intercepting so the
                        // header gets the movement.
                        if(scrollOffset != 0)
                            dy = 0;
                         else {
                            if (dy < 0)
                                mHorizontalExperienceList.getParent().requestDisallowInterceptTouchEvent(true);
                        }

                        margin = setHeaderMarginInPx(0);
                        // Half of dy is applied: margin 40 with dy 10 becomes 45. When the margin
                        // does not change because it is clamped at 0 or at the bar height, the
                        // gesture ends and the parent may take over.
                        int margin2 = setHeaderMarginInPx((int)dy/2);
                        if(margin == margin2) {
                            process = false;
                            mHorizontalExperienceList.getParent().requestDisallowInterceptTouchEvent(false);
                        }

                        // Mid-drag snaps: a downward drag below 0.7 of the threshold animates
                        // open, and an upward drag at or past the threshold collapses a header
                        // that is not already collapsed. Either way process is cleared so the
                        // animation is not fought.
                        if (margin2 < (headerAniThreshold * 0.7) && dy < 0) {
                            // overlap mode will not be made and instant hide overlay
                            expandMap(margin2);

                            process = false;
                        } else if (dy > 0 && margin2 >= headerAniThreshold && isMapExpanded()) {
                            // overlap mode will be made and instant show overlay
                            collapseMap(margin2);

                            process = false;
                        }

                        res = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel only releases the parent; process and the axis are reset by the
                        // next ACTION_DOWN.
                        mHorizontalExperienceList.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return res;
            }
        };
        categoryOverlay.setOnTouchListener(listener);
        mCategoryList.setOnTouchListener(listener);
        mHorizontalExperienceList.setOnTouchListener(listener);

        setupWithPlace();
        reloadCollection();
        // Starts collapsed, as set by the Javadoc's formula with weight 1.
        setHeaderMargin(1, 0);
    }

    void setupWithPlace() {
        // Java assertions are off by default on Android, so this check normally does nothing and a
        // null place fails on the next calls instead.
        assert(experience.getPlace() != null);
        final HLPlace place = experience.getPlace();

        // addActionButtons runs now with the current data, again when the Uber check answers and
        // again after updatePlace refreshes the place, so visibility follows whichever data came
        // last.
        uberHelper = new UberMan(place);
        uberHelper.checkForUberServices(new Callback() {
            @Override
            public void onResponse(String response) {
                addActionButtons();
            }

            @Override
            public void onError(Throwable error) {

            }
        });

        updatePlace();

        addActionButtons();

        final String address = place.getPlaceString(HLPlace.PLACE_FORMAT_TYPES.PFT_STREET_NL_NEIGHBORHOOD);
        FontMan.setRealRegular(placeAddress);
        placeAddress.setText(address);
        placeAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.experience_place_distance_text_size));

        FontMan.setLightItalic(placeDistance);
        final String distance = LocationMan.getInstance().getDistance(place.getPlaceLat(), place.getPlaceLon());

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(distance);
        // The whole distance string is drawn at 90% of the view's text size.
        sb.setSpan(new RelativeSizeSpan(0.9f), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        placeDistance.setText(sb);

        placeDistance.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.experience_place_address_text_size));

        updateHeaderToDefaultStatus();
        // Until the place's list loads, the summary shows the experience's own count and one
        // category; reloadCollection replaces it with real counts.
        updateSummary(experience.getNumberOfExperiences().intValue(), 1);
    }

    /**
     * Colours the numbers with the category colour: toHexString gives eight hex digits such as
     * ffff8800, and substring(2) drops the alpha byte, leaving ff8800. Counts of 5 and 3 give 5
     * experiences in 3 categories posted here; a category count of 0 or 1 uses the this-category
     * text.
     */
    void updateSummary(int postCount, int categoryCount) {
        int color = CategoryColorMan.getInstance().getColor(experience.getCategoryId());
        final String pluralEnd =  categoryCount == 1 ? "" : "s";
        final Spanned html;

        if(categoryCount > 1)
            html = Html.fromHtml("<font color='#" + Integer.toHexString(color).substring(2) + "'>" + postCount + "</font> experience" + pluralEnd + " in <font color='#" + Integer.toHexString(color).substring(2) + "'>" + categoryCount + "</font> categories posted here");
        else
            html = Html.fromHtml("<font color='#" + Integer.toHexString(color).substring(2) + "'>" + postCount + "</font> experience in this category posted here");
        placeSummary.setText(html);
    }

    /**
     * Displays buttons (uber, phone, website...) depending on the place details that were sent back by the server.
     */
    void addActionButtons() {
        final HLPlace place = experience.getPlace();

        // Uber needs a loaded product list and a distance under 50000 in LocationMan's units; the
        // button is also registered for the activity's context menu.
        boolean uberAvailable =  uberHelper.getProducts() != null && LocationMan.getInstance().getDistanceFloat(place.getLat(), place.getLon()) < 50000;
        uber.setVisibility(uberAvailable ? View.VISIBLE : View.GONE);
        MainActivity.getInstance().registerForContextMenu(uber);

        // Phone needs both telephony hardware and a non-empty number; website needs only a
        // non-empty address.
        boolean phoneAvailable = MainActivity.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && !TextUtils.isEmpty(place.getPhone());
        phone.setVisibility(phoneAvailable ? View.VISIBLE : View.GONE);

        website.setVisibility(TextUtils.isEmpty(place.getWebsite())? View.GONE : View.VISIBLE);
    }

    /**
     * p is the collapse fraction, clamped to 0..1. The marker fades as 1-p, the action bar tint
     * shows only at exactly 0, and the cover alpha is sqrt(p), so p 0.25 already gives 0.5. At 0
     * the cover is gone and the category overlay is sized to the outer list height minus the
     * header and faded in; at any other value the overlay is hidden.
     */
    void changeBlurToPercentage(float p)
    {
        if(p > 1)
            p = 1;
        if(p < 0)
            p = 0;

        if(mMarker != null)
            mMarker.setAlpha(1 - p);
        mActionBar.setBackgroundResource(p == 0 ? R.color.action_bar_semitransparent : R.color.transparent);

        contentCoverView.setVisibility(p>0 ? VISIBLE : GONE);
        categoryOverlay.setVisibility(p != 0 ? GONE : VISIBLE);

        final float realPercentage = HLExperiencePlaceHeaderContentCoverMaxAlpha * p;
        final float newAlpha = FloatMath.sqrt(realPercentage);
        if (contentCoverView.getAlpha() != (newAlpha) && newAlpha <= HLExperiencePlaceHeaderContentCoverMaxAlpha)
            contentCoverView.setAlpha(newAlpha);

        if (p == 0.0f) {
            int scrollViewHeight = parentListView.getHeight();
            int headerHeight = headerView.getHeight();

            ViewGroup.LayoutParams layoutParams = categoryOverlay.getLayoutParams();
            layoutParams.height = scrollViewHeight - headerHeight;
            categoryOverlay.setLayoutParams(layoutParams);

            categoryOverlay.animate().alpha(1);
        } else {
            categoryOverlay.setAlpha(0);
        }

        mHorizontalExperienceList.requestFocus();
    }

    void updateHeaderToDefaultStatus() {
        contentCoverView.setAlpha(1f);
    }

    /**
     * The mapExpanded flag blocks a second expand. Starting from 0 means every frame computes
     * 0*(1+weight), so the header opens in one step.
     */
    @OnClick(R.id.contentCoverView)
    void onPressedHeaderContent() {
        // open full screen windows
        if(!mapExpanded)
            expandMap(0f);
    }

    /**
     * Animates the margin to 0 over 100ms and makes the map clickable so it can be panned.
     */
    void expandMap(float startMargin) {
        ExpandAnimation ani = new ExpandAnimation(true, (int)startMargin, headerView);
        ani.setDuration(100);
        headerView.startAnimation(ani);

        mapExpanded = true;
        mapView.setClickable(true); // this is for map pan

        Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Map", "Opened");
    }

    /**
     * Animates the margin up to the bar height over 100ms.
     */
    void collapseMap(float startMargin) {
        ExpandAnimation ani = new ExpandAnimation(false, (int)startMargin, headerView);
        ani.setDuration(100);
        headerView.startAnimation(ani);

        mapExpanded = false;
        mapView.setClickable(false); // a collapsed map takes no pans
    }

    /**
     * Drives setHeaderMargin on each frame with a weight going from 0 to -1 to expand or from 0 to
     * 1 to collapse, always from the captured start margin. Collapsing from 20 with a 56 bar gives
     * 38 at t=0.5 and 56 at t=1; expanding from 40 ends at 0. willChangeBounds is false, and the
     * listener clears the animation from the header when it ends.
     */
    private class ExpandAnimation extends Animation {

        private final boolean expand;
        private final int currentMargin;

        public ExpandAnimation(boolean expand, int currentMargin, final View target) {

            this.expand = expand;
            this.currentMargin = currentMargin;

            this.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                   target.clearAnimation();
                }
            });
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // set header margin; expanding shrinks it towards zero
            setHeaderMargin(interpolatedTime * (expand ? -1 : 1), currentMargin);
        }

        @Override
        public boolean willChangeBounds() {
            return false;
        }
    }

    /**
     * Uses map, so it may only run after onMapReady has stored it.
     */
    void addMarker() {
        mMarker = map.addMarker(new MarkerOptions().position(new LatLng(experience.getPlace().getLat(), experience.getPlace().getLon())));
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ralvotec_map_pin));
    }

    /**
     * On success it refreshes the list, scrolls to the page's own experience by id and updates the
     * arrows, then rewrites the summary with the loaded counts. One category row is inflated into
     * categoryContainer for each category; the rows are appended without clearing the container
     * first.
     */
    void reloadCollection() {
        mExperienceManager.loadForPlaceId(experience.getPlace().getId(), false, new ExperienceLoadEvents() {
            @Override
            public void onLoadStart(boolean isFirstPageLoading) {
            }

            @Override
            public void onLoadSuccess(boolean isFirstPageLoading) {
                // update details
                experienceListAdapter.notifyDataSetChanged();

                if(experience.getId() != null)
                for(int i = 0; i<experienceListAdapter.getItemCount(); i++) {
                    if(experienceListAdapter.getItemId(i) == experience.getId()) {
                        mHorizontalExperienceList.scrollToPosition(i);
                        updateButtons(i);
                    }
                }

                final int numExperiences = experienceListAdapter.getItemCount();
                final ArrayList<HLCategory> cats = experienceListAdapter.getCategories();
                updateSummary(numExperiences, cats.size());

                // update categories
                LinearLayout container = (LinearLayout)findViewById(R.id.categoryContainer);
                LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.getContext());

                for (HLCategory cat : cats) {
                    View v = layoutInflater.inflate(R.layout.category_item, container, false);

                    RoundedImageView image = (RoundedImageView)v.findViewById(R.id.categoryIconBig);
                    image.setBackgroundColor(CategoryColorMan.getInstance().getColor(cat.getCategoryID()));
                    ImageMan.displayCategoryImage(cat.getCategoryID(), image);

                    TextView title = (TextView)v.findViewById(R.id.summaryCategory);
                    title.setText(cat.getName());

                    container.addView(v);
                }
            }

            @Override
            public void onLoadError(boolean isFirstPageLoading) {
            }
        });
    }

    /**
     * Both arrows are placed a quarter of the screen width plus their own height from the top.
     * Prev hides at index 0 and next hides at the last index, so with 3 items index 2 hides next.
     * INVISIBLE keeps their space in the layout.
     */
    public void updateButtons(int currentSelectedItem) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) prevExperienceButton.getLayoutParams();
        lp.topMargin= Util.getScreenWidth()/4 + prevExperienceButton.getHeight();

        prevExperienceButton.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) nextExperienceButton.getLayoutParams();
        lp2.topMargin= Util.getScreenWidth()/4 + nextExperienceButton.getHeight();

        nextExperienceButton.setLayoutParams(lp2);

        prevExperienceButton.setVisibility(currentSelectedItem == 0 ? INVISIBLE : VISIBLE);
        final int count = experienceListAdapter.getItemCount();
        nextExperienceButton.setVisibility(currentSelectedItem != count-1 ? VISIBLE : INVISIBLE);
    }

    @OnClick(R.id.directions)
    void onDirections() {
        String formattedPlace = uberHelper.getFormatterAddress();
        // Falls back to raw coordinates when Uber gave no formatted address, with a decimal point
        // whatever the device's language. The string is URL-encoded because it goes into a query.
        if (formattedPlace == null)
            formattedPlace = String.format(Locale.US, "%f, %f", experience.getPlace().getLat(), experience.getPlace().getLon());

        try {
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + URLEncoder.encode(formattedPlace, "UTF-8"));
            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Make the Intent explicit by setting the Google Maps package
            mapIntent.setPackage("com.google.android.apps.maps");
            // Attempt to start an activity that can handle the Intent
            MainActivity.getInstance().startActivity(mapIntent);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only logs.
            Log.e("Failed to encode address:" + formattedPlace);
        }

        Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Map", "DirectionPressed");
    }

    @OnClick(R.id.uber)
    void onUber() {
        // Track FlurryEvent for Uber Clicked
        FlurryAgent.logEvent("Uber_Clicked");
        Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Map", "UberPressed");

        // Without the Uber app's scheme the mobile site opens. Otherwise a dialog lists each
        // product's display name and passes the chosen index back to the helper. The product list
        // is non-null here because the button is shown only when it exists.
        if(!uberHelper.canOpenUrl("uber://")) {
            uberHelper.openUberMobileSite();
        } else {
            CharSequence items[] = new CharSequence[uberHelper.getProducts().size()];
            for (int i = 0; i < items.length; i++)
                items[i] = uberHelper.getProducts().get(i).displayName;

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
            builder.setTitle(R.string.uber_services_title);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    uberHelper.processUberOpenRequest(item);
                }
            });
            builder.create().show();
        }
    }

    @OnClick(R.id.phone)
    void onPhone() {
        Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Map", "PhonePressed");

        // ACTION_CALL places the call directly rather than opening the dialer, and the number is
        // used as the place stores it.
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + experience.getPlace().getPhone()));
        MainActivity.getInstance().startActivity(intent);
    }

    @OnClick(R.id.website)
    void onWebsite() {
        Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Map", "WebsitePressed");

        MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(experience.getPlace().getWebsite())));
    }

    /**
     * Sends the place's coordinates as lat and lon parameters to the place path for its id. The
     * first element of the response's place array replaces the experience's place and the buttons
     * are re-evaluated; any parse error or network error leaves the old place in use.
     */
    private void updatePlace() {
        final List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("lat", "" + experience.getPlace().getLat()));
            add(new BasicNameValuePair("lon", "" + experience.getPlace().getLon()));
        }};

        NetworkMan.getInstance().executeRequest(NetworkMan.getRequestToPathWithParams("EN/100/SYD/place/" + experience.getPlace().getId(), null, paramsList, new Callback() {
            @Override
            public void onResponse(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JsonNode rootNode = mapper.readTree(response).get("place");
                    experience.setPlace(mapper.treeToValue(rootNode, HLPlace[].class)[0]);

                    addActionButtons();
                } catch (Exception ex) {

                }
            }

            @Override
            public void onError(Throwable error) {
            }
        }));
    }

    /**
     * Updates the arrows for the index, then tells the swipe listener which experience is about to
     * show; any exception from the lookup or the listener is logged, not thrown.
     */
    private void onSwitchingToNewExperience(final int indexExperience) {
        updateButtons(indexExperience);

        try {
            final HLExperience experience = mExperienceManager.getItem(indexExperience);

            if(experienceSwipeListener != null && experience != null) {
                experienceSwipeListener.onWillSwitchToNewExperience(experience);
            }
        } catch (Exception ex) {
            Log.e(ex);
        }
    }

    @OnClick(R.id.buttonNextExperience)
    void onNextExperience() {
        // The listener is notified before the scroll starts, and the scroll settling fires
        // onSwitchingToNewExperience again through the scroll listener, so one tap can notify
        // twice.
        final int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        if(firstVisible < experienceListAdapter.getItemCount() - 1) {
            onSwitchingToNewExperience(firstVisible + 1);
            linearLayoutManager.smoothScrollToPosition(mHorizontalExperienceList, null, firstVisible + 1);
        }
    }

    @OnClick(R.id.buttonPrevExperience)
    void onPrevExperience() {
        // Moves back one position unless the first visible item is already at index 0.
        final int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        if(firstVisible != 0) {
            onSwitchingToNewExperience(firstVisible - 1);
            linearLayoutManager.smoothScrollToPosition(mHorizontalExperienceList, null, firstVisible - 1);
        }
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setExperienceSwipeListener(ExperienceSwipeListener experienceSwipeListener) {
        this.experienceSwipeListener = experienceSwipeListener;
    }

    public interface ExperienceSwipeListener {
        /**
         * Called with the experience that is about to become current, both for swipes and for
         * arrow taps.
         */
        void onWillSwitchToNewExperience(HLExperience experience);
    }

    @Subscribe
    public void onLikeCountChange(LikeCountChange likeCountChange) {

        // Updates both the stored experience and the list's item for it. Both adapters are then
        // refreshed so every visible count matches.
        if (experience.getId().equals(likeCountChange.getmExperienceId())) {
            // The update runs only for this page's experience. It is saved to the experience table
            // and copied onto the matching list item; a missing item or a failed save is caught
            // and logged. The outer adapter is assumed to be an ExperienceCommentsAdapter.
            try {
                //Update HLExperience
                experience.setLikeCount(likeCountChange.getmNewLikeCount());
                experience.setIsWishlisted(likeCountChange.isWishlisted());
                DatabaseManager.getExperienceDao().createOrUpdate(experience);
                mExperienceManager.getItemById(experience.getId()).setLikeCount(likeCountChange.getmNewLikeCount());
                mExperienceManager.getItemById(experience.getId()).setIsWishlisted(likeCountChange.isWishlisted());
                experienceListAdapter.notifyDataSetChanged();
                ((ExperienceCommentsAdapter)parentListView.getAdapter()).notifyDataSetChanged();
            } catch (Exception ex) {
                Log.e("Experience detail page like count ccange", ex);
            }
        }
    }
}
