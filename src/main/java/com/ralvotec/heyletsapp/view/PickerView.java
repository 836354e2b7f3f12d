/*
 * Two spinners let the user pick a category and then one of its subcategories, both read from the
 * category table ordered by categoryID. Each spinner starts with a Select: placeholder at position
 * 0, so a list index is the spinner position minus 1. Picking a category refills the subcategory
 * spinner; setSelectedCategory preselects from an id and tags the category spinner so the callback
 * its own setSelection triggers does not refill a second time. Done and Cancel clicks are passed
 * on to listeners the caller sets.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.util.Log;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class PickerView extends LinearLayout {
    @InjectView(R.id.category_selector) Spinner mCategory;
    @InjectView(R.id.subcategory_selector) Spinner mSubcategory;
    /**
     * Top-level categories in spinner order, without the placeholder; loaded once in init.
     */
    List<HLCategory> listCategories;
    /**
     * Children of the category last picked; left as is when the placeholder is picked.
     */
    List<HLCategory> listSubcategories;
    /**
     * Tag value on mCategory telling the next selection callback to skip its refill.
     */
    final static int SKIP_SELECTION = 1;
    private View.OnClickListener mDoneListener;
    private View.OnClickListener mCancelListener;

    @OnClick(R.id.buttonDone)
    void onDone(View view) {
        if (mDoneListener != null) mDoneListener.onClick(view);
    }

    @OnClick(R.id.buttonCancel)
    void onCancel(View view) {
        if (mCancelListener != null) mCancelListener.onClick(view);
    }

    public void setCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    public void setDoneListener(View.OnClickListener listener) {
        mDoneListener = listener;
    }

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflation must come before binding, and binding before the spinners are given adapters.
     */
    private void init() {
        inflate(getContext(), R.layout.view_picker, this);
        ButterKnife.inject(this);
        FontMan.setBoldByFind(this, R.id.buttonCancel, R.id.buttonDone);

        ArrayAdapter<CharSequence> catAdapter = new ArrayAdapter<>(MainApplication.getContext(),
                R.layout.view_picker_item);
        listCategories = getParentCategories();
        catAdapter.add("Select:");
        for (HLCategory cat : listCategories) {
            catAdapter.add(cat.getName());
        }
        mCategory.setAdapter(catAdapter);
        mCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A reference comparison: it matches because setTag autoboxes through
                // Integer.valueOf, which returns one cached object for small values such as 1.
                if (mCategory.getTag() != Integer.valueOf(SKIP_SELECTION)) {
                    fillSubcategories(position);
                } else {
                    // setSelectedCategory already did the refill; clearing the tag lets the next
                    // user pick refill normally.
                    mCategory.setTag(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Until a category is picked the subcategory spinner holds only the placeholder.
        ArrayAdapter<CharSequence> subAdapter = new ArrayAdapter<>(MainApplication.getContext(),
                R.layout.view_picker_item);
        subAdapter.add("Select:");
        mSubcategory.setAdapter(subAdapter);

    }

    /**
     * Returns null, without logging, if the query throws an SQLException.
     */
    List<HLCategory> getParentCategories() {
        List<HLCategory> list = null;
        try {
            QueryBuilder<HLCategory, Integer> qb = DatabaseManager.getCategoryDao().queryBuilder();
            qb.where().isNull("parentCategoryId");
            qb.orderBy("categoryID", true);
            list = qb.query();
        } catch (SQLException ignored) {
        }

        return list;
    }

    /**
     * Returns null, after logging, if the query fails.
     */
    List<HLCategory> getSubCategories(HLCategory parent) {
        List<HLCategory> list = null;

        try {
            QueryBuilder<HLCategory, Integer> qb = DatabaseManager.getCategoryDao().queryBuilder();
            qb.where().eq("parentCategoryId", parent.getCategoryID());
            qb.orderBy("categoryID", true);
            list = qb.query();
        } catch (SQLException e) {
            Log.e("PickerView.getSubCategories", e);
        }

        return list;
    }

    /**
     * Always rebuilds the adapter, so the subcategory selection goes back to the placeholder.
     */
    void fillSubcategories(int position) {
        ArrayAdapter<CharSequence> subAdapter = new ArrayAdapter<>(MainApplication.getContext(),
                R.layout.view_picker_item);
        subAdapter.add("Select:");

        if (position > 0) {
            // Queries the top-level list again rather than using listCategories; position 3 picks
            // index 2 of that list.
            listSubcategories = getSubCategories(getParentCategories().get(position - 1));
            for (HLCategory sub : listSubcategories) {
                subAdapter.add(sub.getName());
            }
        }

        mSubcategory.setAdapter(subAdapter);
    }

    public HLCategory getSelectedCategory() {
        int pos = mSubcategory.getSelectedItemPosition();
        // The position check comes first, so the list is not read while the placeholder is shown;
        // position 2 returns index 1.
        return (pos <= 0 || listSubcategories.size() <= 0) ? null : listSubcategories.get(pos - 1);
    }


    /**
     * Compares the long values, since comparing Long objects would match by reference; returns -1
     * when no entry has the id.
     */
    int getIndex(List<HLCategory> list, Long categoryID) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCategoryID().longValue() == categoryID.longValue()) return i;
        }

        return -1;
    }

    /**
     * Returns true only when a subcategory was found and selected. A null id, an id not found or a
     * top-level id returns false and makes the view visible; the subcategory branch leaves
     * visibility unchanged and returns false when the parent or child is missing from the lists.
     */
    public boolean setSelectedCategory(Long categoryID) {
        if (categoryID == null) {
            setVisibility(VISIBLE);
            return false;
        }

        // find target category
        HLCategory cat = null;
        try {
            // A failed lookup is logged and leaves cat null, so it is handled like an unknown id.
            cat = (HLCategory) DatabaseManager.getCategoryDao().queryForId(categoryID);
        } catch (SQLException e) {
            Log.e("CategoryMan.setSelectedCategory", e);
        }

        if (cat != null) {
            if (cat.getParent() == null) {
                // top-level category - so select itself
                int parentPos = getIndex(listCategories, cat.getCategoryID());
                // A selection that is already shown fires no callback, so it must not set the skip.
                if (mCategory.getSelectedItemPosition() != parentPos + 1)
                    mCategory.setTag(SKIP_SELECTION);
                // The +1 skips the placeholder; an id missing from listCategories gives -1 and
                // selects the placeholder.
                mCategory.setSelection(parentPos + 1);
                // Filled directly because the tagged callback will skip the refill.
                fillSubcategories(parentPos + 1);
                setVisibility(VISIBLE);
            } else {
                int parentPos = getIndex(listCategories, cat.getParent().getCategoryID());
                if (parentPos != -1) {
                    if (mCategory.getSelectedItemPosition() != parentPos + 1)
                        mCategory.setTag(SKIP_SELECTION);
                    mCategory.setSelection(parentPos + 1);
                    fillSubcategories(parentPos + 1);
                    // Searched in the list that fillSubcategories has just loaded.
                    int subIndex = getIndex(listSubcategories, categoryID);
                    if (subIndex != -1) {
                        // The +1 again skips the placeholder.
                        mSubcategory.setSelection(subIndex + 1, true);
                        return true;
                    }
                }
            }
        } else {
            setVisibility(VISIBLE);
        }

        return false;
    }


}
