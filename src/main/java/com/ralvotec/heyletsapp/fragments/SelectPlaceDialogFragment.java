/*
 * Shows a dialog listing nearby places, loaded page by page through a PlaceMan built from the
 * latitude and longitude arguments, with a search box, pull-to-refresh and a load-more footer.
 * PlaceMan.load reports back through onLoadStart, onLoadSuccess and onLoadError, which switch the
 * loading view, the footer and the add-place button. The manager is created in onCreate before
 * init hands it to the list adapter, and the first load starts in onActivityCreated once the views
 * exist. Tapping a row, or finishing AddNewPlaceDialogFragment, forwards the result to the
 * SelectPlaceEvent listener and dismisses the dialog.
 */
package com.ralvotec.heyletsapp.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.SelectPlaceListAdapter;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.interfaces.SelectPlaceEvent;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.PlaceMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLPlace;
import com.ralvotec.heyletsapp.view.LoadingView;
import com.ralvotec.heyletsapp.view.PullToRefreshView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class SelectPlaceDialogFragment extends DialogFragment implements ExperienceLoadEvents {
    /**
     * The keys are prefixed with the class name so they cannot clash with other entries in the
     * arguments bundle.
     */
    private static final String PARAM_LAT = SelectPlaceDialogFragment.class.getName() + ".PARAM_LAT";
    private static final String PARAM_LON = SelectPlaceDialogFragment.class.getName() + ".PARAM_LON";
    @InjectView(R.id.list)
    ListView mList;
    @InjectView(R.id.loading_view)
    LoadingView mLoadingView;
    @InjectView(R.id.pull_to_refresh_frame)
    PtrFrameLayout mPullToRefreshFrame;
    @InjectView(R.id.search_text)
    EditText mSearchBox;
    @InjectView(R.id.cancel_sep)
    View mCancelSep;
    @InjectView(R.id.cancel)
    TextView mCancel;
    @InjectView(R.id.add_new_place)
    TextView mAddPlace;
    private SelectPlaceListAdapter mSelectPlaceListAdapter;
    private PlaceMan mPlaceMan;
    private LoadingView mLoadMoreView;
    private PullToRefreshView mPullToRefreshView;
    private View mHeaderView;
    private SelectPlaceEvent mSelectPlaceEvent;
    private double mLat;
    private double mLon;
    private View.OnClickListener loadMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retries only after a failed page. The footer is removed first because onLoadStart
            // adds it again for a later page.
            if (mLoadMoreView.hasErrorMessage()) {
                mList.removeFooterView(mLoadMoreView);
                mPlaceMan.load(SelectPlaceDialogFragment.this);
            }
        }
    };

    /**
     * Neither argument may be null, because unboxing a null Double for putDouble throws a
     * NullPointerException.
     */
    public static SelectPlaceDialogFragment instantiate(Double lat, Double lon) {
        SelectPlaceDialogFragment fragment = new SelectPlaceDialogFragment();
        Bundle args = new Bundle();
        args.putDouble(PARAM_LAT, lat);
        args.putDouble(PARAM_LON, lon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAnimation);
        mLat = getArguments().getDouble(PARAM_LAT);
        mLon = getArguments().getDouble(PARAM_LON);
        // The manager must exist before onCreateView, since init passes it to the adapter and the
        // listeners.
        mPlaceMan = new PlaceMan(mLat, mLon);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_select_place, container);
        init(root, inflater);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load is started here, after init has bound the views that the load callbacks
        // update.
        mPlaceMan.load(this);
    }

    /**
     * If no listener is set, tapping a row does nothing and the dialog stays open.
     */
    public void setmSelectPlaceEvent(SelectPlaceEvent mSelectPlaceEvent) {
        this.mSelectPlaceEvent = mSelectPlaceEvent;
    }

    private void init(View root, LayoutInflater inflater) {
        ButterKnife.inject(this, root);
        // This one-pixel transparent header marks the top of the list for the pull-to-refresh
        // check. It also shifts every row position by one.
        mHeaderView = new View(getActivity());
        mHeaderView.setMinimumHeight(1);
        mHeaderView.setBackgroundColor(Color.TRANSPARENT);
        mList.addHeaderView(mHeaderView);
        FontMan.setRealRegular(mSearchBox, mCancel, mAddPlace);
        mSelectPlaceListAdapter = new SelectPlaceListAdapter(mPlaceMan);
        mList.setAdapter(mSelectPlaceListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSelectPlaceEvent != null) {
                    // The header takes position 0, so tapping the first place gives position 1 and
                    // fetches item 0.
                    mSelectPlaceEvent.onPlaceSelected(mPlaceMan.getItem(position - 1));
                    FlurryAgent.logEvent("Add_Experience_Place_Selected");
                    Mixpanel.getInstance().track("Add_Place_Created");
                    Mixpanel.getInstance().trackMixpanelEvent("addExperience", "nav", "placeSelected");
                    dismiss();
                }
            }
        });
        // The footer is built once here and then added and removed for each later-page load.
        mLoadMoreView = new LoadingView(getActivity());
        mLoadMoreView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.experience_loading_more_height)));
        mLoadMoreView.setBackgroundColor(getResources().getColor(R.color.background));
        mLoadMoreView.setOnClickListener(loadMoreClick);
        // Initialize pull to refresh
        mPullToRefreshView = new PullToRefreshView(getActivity());
        mPullToRefreshView.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_view_height)));
        mPullToRefreshView.setUp(mPullToRefreshFrame);
        mPullToRefreshFrame.setHeaderView(mPullToRefreshView);
        mPullToRefreshFrame.addPtrUIHandler(mPullToRefreshView);
        mPullToRefreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The list counts as scrolled to the top when the header's top is 0 and its
                // on-screen y is positive. Refresh is also blocked while a load runs or while the
                // add-place button is visible.
                int[] headerViewCoordinates = new int[2];
                mHeaderView.getLocationOnScreen(headerViewCoordinates);
                return mHeaderView.getTop() == 0 && headerViewCoordinates[1] > 0 && !mPlaceMan.ismIsLoading() && mAddPlace.getVisibility() != View.VISIBLE;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Going back to page 1 makes the refresh reload from the first page instead of the
                // next one.
                mPlaceMan.setActualPage(1);
                mPlaceMan.load(SelectPlaceDialogFragment.this);
            }
        });
        mSearchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The separator and cancel button show while the box has focus or holds text. For
                // example, losing focus with "cafe" typed keeps both visible.
                mCancelSep.setVisibility((!hasFocus && mSearchBox.getText().length() <= 0) ? View.GONE : View.VISIBLE);
                mCancel.setVisibility((hasFocus || mSearchBox.getText().length() > 0) ? View.VISIBLE : View.GONE);
            }
        });
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action hides the keyboard and returns true even when the text is
                // empty, so no search runs. Other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager in = (InputMethodManager) MainApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
                    if (mSearchBox.getText().toString().length() > 0) {
                        // The manager is reset before the query is set and the load is started.
                        mPlaceMan.reset();
                        mPlaceMan.setSearchText(mSearchBox.getText().toString());
                        mPlaceMan.load(SelectPlaceDialogFragment.this);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onLoadStart(boolean isFirstPage) {
        // The first page uses the full loading view and hides the add-place button. A later page
        // shows the footer, added as not selectable so it cannot be clicked as a row.
        if (isFirstPage) {
            mLoadingView.showLoading();
            mAddPlace.setVisibility(View.GONE);
        } else {
            mLoadMoreView.showLoading();
            mList.addFooterView(mLoadMoreView, null, false);
        }
    }

    @Override
    public void onLoadSuccess(boolean isFirstPage) {
        // The load may finish after the fragment is detached, so the views are touched only while
        // it is added.
        if (isAdded()) {
            mSelectPlaceListAdapter.notifyDataSetChanged();
            if (isFirstPage) {
                mLoadingView.setVisibility(View.GONE);
                mPullToRefreshFrame.refreshComplete();
                // An empty first page shows the add-place button, which also disables
                // pull-to-refresh through checkCanDoRefresh.
                if (mSelectPlaceListAdapter.getCount() == 0) {
                    mAddPlace.setVisibility(View.VISIBLE);
                }
            } else {
                mList.removeFooterView(mLoadMoreView);
            }
        }
    }

    @Override
    public void onLoadError(boolean isFirstPage) {
        if (isAdded()) {
            if (isFirstPage) {
                // A first-page error goes to the main loading view. A later-page error stays in
                // the footer, where a tap retries through loadMoreClick.
                mLoadingView.showErrorMessage(R.string.experiences_loading_error);
                mPullToRefreshFrame.refreshComplete();
            } else
                mLoadMoreView.showErrorMessage(R.string.experiences_loading_error);
        }
    }

    @OnClick(R.id.cancel)
    void cancel() {
        InputMethodManager in = (InputMethodManager) MainApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
        mSearchBox.setText("");
        mPlaceMan.reset();
        mSelectPlaceListAdapter.notifyDataSetChanged();
        mPlaceMan.load(SelectPlaceDialogFragment.this);
        mCancel.setVisibility(View.GONE);
        mCancelSep.setVisibility(View.GONE);
        mSearchBox.clearFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This clears the bound view fields so the fragment does not keep the destroyed views.
        ButterKnife.reset(this);
    }

    @OnClick(R.id.add_new_place)
    void addPlace() {
        // The new-place dialog receives the current search text and this dialog's coordinates.
        AddNewPlaceDialogFragment addNewPlaceDialogFragment = AddNewPlaceDialogFragment.instantiate(mSearchBox.getText().toString(), mLat, mLon);
        addNewPlaceDialogFragment.setmSelectPlaceEvent(new SelectPlaceEvent() {
            @Override
            public void onPlaceSelected(HLPlace place) {
                // A null place clears the search and reloads. A real place goes to the listener,
                // if one is set, and this dialog then closes.
                if (place == null) {
                    cancel();
                } else {
                    if (mSelectPlaceEvent != null) {
                        mSelectPlaceEvent.onPlaceSelected(place);
                    }
                    dismiss();
                }
            }

            @Override
            public void onPlaceCreated(PostExperienceContainerFragment.Uploader.PlaceDesc placeDesc) {
                // A null description is handled the same way as a null place.
                if (placeDesc == null) {
                    cancel();
                } else {
                    if (mSelectPlaceEvent != null) {
                        mSelectPlaceEvent.onPlaceCreated(placeDesc);
                    }
                    dismiss();
                }
            }
        });
        // The dialog is shown with MainActivity's support fragment manager, not this fragment's
        // own manager.
        addNewPlaceDialogFragment.show(MainActivity.getInstance().getSupportFragmentManager(), null);
        FlurryAgent.logEvent("Add_Place_Clicked");
        Mixpanel.getInstance().track("Add_Place_Clicked");
        Mixpanel.getInstance().trackMixpanelEvent("addExperience", "nav", "createPlacePressed");
    }
}
