/*
 * Lets the user pick a filter category in two levels. Without arguments it lists the parent
 * categories. Tapping one switches the same list to that parent's children through
 * showParentCategory, which also records the parent in MainActivity. Tapping a child sends a
 * FILTER_CATEGORY_SELECTED local broadcast with its id, which category lists receive. The
 * adapter's prev and next callbacks step between parents, wrapping around at both ends.
 */
package com.ralvotec.heyletsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.FilterCategoriesAdapter;
import com.ralvotec.heyletsapp.configuration.CategoryMapping;
import com.ralvotec.heyletsapp.models.HLCategory;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Category filter: the parent categories, or one parent's children with prev/next between parents.
 */
public class FilterCategoriesFragment extends Fragment implements FilterCategoriesAdapter.FilterCategoriesAdapterListener {
    private static final String PARAM_PARENT_ID = FilterCategoriesFragment.class.getName() + ".PARAM_PARENT_ID";

    private StickyListHeadersListView mList;
    private FilterCategoriesAdapter mAdapter;

    /**
     * A fragment made here opens directly on that parent's children; the default constructor opens
     * on the parent list.
     */
    public static FilterCategoriesFragment newChildCategoriesFilterFragment(Long parentCategoryId) {
        FilterCategoriesFragment fragment = new FilterCategoriesFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_PARENT_ID, parentCategoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public FilterCategoriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filter_categories, container, false);
        mList = (StickyListHeadersListView) root.findViewById(R.id.list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HLCategory category = (HLCategory) parent.getItemAtPosition(position);
                // An adapter without a parent category means the parent level is shown, so a tap
                // goes down one level instead of choosing a filter.
                if (mAdapter.getParentCategory() == null) {
                    showParentCategory(category);
                } else {
                    Intent intent = new Intent("FILTER_CATEGORY_SELECTED");
                    intent.putExtra("FILTER_CATEGORY_ID", category.getCategoryID());
                    LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
                }
            }
        });

        if (getArguments() != null) {
            // getArguments is non-null only for fragments made by
            // newChildCategoriesFilterFragment.
            showParentCategory(CategoryMapping.getCategory((Long) getArguments().getSerializable(PARAM_PARENT_ID)));
        } else {
            // The parents are copied into a new list before being passed to the adapter.
            mAdapter = new FilterCategoriesAdapter(getActivity(), new ArrayList<>(CategoryMapping.getLocalParentCategories()), this);
            mList.setAdapter(mAdapter);
        }
        return root;
    }

    private void showParentCategory(HLCategory parentCategory) {
        MainActivity.getInstance().setPickedParentCategoryForFilter(parentCategory);
        // Each switch builds a new adapter, so getParentCategory always reflects the parent shown.
        mAdapter = new FilterCategoriesAdapter(getActivity(), parentCategory, this);
        mList.setAdapter(mAdapter);
    }

    /**
     * Shows the parent category next to the current one, wrapping around at both ends.
     */
    private void moveParentCategory(int step) {
        List<HLCategory> parents = CategoryMapping.getLocalParentCategories();
        // Requires a parent to be shown, as it is whenever the adapter's prev or next buttons are
        // used.
        Long currentId = mAdapter.getParentCategory().getCategoryID();
        for (int i = 0; i < parents.size(); i++) {
            if (parents.get(i).getCategoryID().equals(currentId)) {
                // Adding size keeps the index non-negative, since Java's % keeps the sign. With 5
                // parents, step -1 from index 0 gives (0 - 1 + 5) % 5 = 4, and step 1 from index 4
                // gives 0. If the current id is missing, nothing changes.
                showParentCategory(parents.get((i + step + parents.size()) % parents.size()));
                return;
            }
        }
    }

    @Override
    public void onPrevParentCategoryPressed() {
        moveParentCategory(-1);
    }

    @Override
    public void onNextParentCategoryPressed() {
        moveParentCategory(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the list is dropped; mAdapter stays referenced until the fragment is discarded.
        mList = null;
    }
}
