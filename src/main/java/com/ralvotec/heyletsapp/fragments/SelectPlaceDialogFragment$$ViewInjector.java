/*
 * Binds the select-place dialog's layout views to the fragment's fields by resource id and hooks
 * the cancel and add-place buttons to the fragment's cancel() and addPlace() methods. The fragment
 * runs inject() once its layout is inflated and reset() from onDestroyView, so the seven fields
 * hold views only while the fragment's view exists.
 */
package com.ralvotec.heyletsapp.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;

public class SelectPlaceDialogFragment$$ViewInjector<T extends com.ralvotec.heyletsapp.fragments.SelectPlaceDialogFragment> implements Injector<T> {
    @Override public void inject(Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this description if the id is missing from the layout, so
        // every bound view must be present.
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = finder.castView(view, R.id.list, "field 'mList'");
        view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
        target.mLoadingView = finder.castView(view, R.id.loading_view, "field 'mLoadingView'");
        view = finder.findRequiredView(source, R.id.pull_to_refresh_frame, "field 'mPullToRefreshFrame'");
        target.mPullToRefreshFrame = finder.castView(view, R.id.pull_to_refresh_frame, "field 'mPullToRefreshFrame'");
        view = finder.findRequiredView(source, R.id.search_text, "field 'mSearchBox'");
        target.mSearchBox = finder.castView(view, R.id.search_text, "field 'mSearchBox'");
        view = finder.findRequiredView(source, R.id.cancel_sep, "field 'mCancelSep'");
        // The separator field is a plain View, so no cast is needed.
        target.mCancelSep = view;
        // One lookup serves both the field and the click binding, which is why the description
        // names both.
        view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'cancel'");
        target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.cancel();
            }
        });
        view = finder.findRequiredView(source, R.id.add_new_place, "field 'mAddPlace' and method 'addPlace'");
        target.mAddPlace = finder.castView(view, R.id.add_new_place, "field 'mAddPlace'");
        // The listener calls through the final target captured here, so it keeps pointing at this
        // fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.addPlace();
            }
        });
    }

    /**
     * Only the fields are cleared here; the click listeners stay attached to the views.
     */
    @Override public void reset(T target) {
        target.mList = null;
        target.mLoadingView = null;
        target.mPullToRefreshFrame = null;
        target.mSearchBox = null;
        target.mCancelSep = null;
        target.mCancel = null;
        target.mAddPlace = null;
    }
}
