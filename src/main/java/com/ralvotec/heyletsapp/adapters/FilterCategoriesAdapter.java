/*
 * Supplies category rows to a sticky-header list in two modes. Built from a plain list, it shows
 * those categories with no visible header and no row clicks. Built from a parent category, it
 * refreshes the parent from the database and lists the parent first, then its children. These rows
 * sit under one header that shows the parent's name and has previous and next buttons, which call
 * back to the listener. In parent mode a category with no parent of its own is shown as an All row
 * that broadcasts the parent's id when clicked. A row that fails to bind becomes a red error row.
 */
package com.ralvotec.heyletsapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.configuration.CategoryMapping;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.managers.CategoryColorMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.makeramen.roundedimageview.RoundedImageView;
import com.noveogroup.android.log.Log;

import java.sql.SQLException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FilterCategoriesAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    LayoutInflater layoutInflater;

    ArrayList<HLCategory> mCategories;
    HLCategory mParentCategory;
    /**
     * May be null; the header buttons check it before calling, and setListener can replace it.
     */
    private FilterCategoriesAdapterListener listener;

    public interface FilterCategoriesAdapterListener {
        public void onPrevParentCategoryPressed();
        public void onNextParentCategoryPressed();
    }

    /**
     * List mode: mParentCategory stays null, which hides the header and gives every row the
     * top-level styling.
     */
    public FilterCategoriesAdapter(Context context, ArrayList<HLCategory> categories, FilterCategoriesAdapterListener filterCategoriesAdapterListener) {
        layoutInflater = LayoutInflater.from(context);
        mCategories = categories;
        this.listener = filterCategoriesAdapterListener;
    }

    public FilterCategoriesAdapter(Context context, HLCategory parentCategory, FilterCategoriesAdapterListener filterCategoriesAdapterListener) {
        layoutInflater = LayoutInflater.from(context);

        // A failed refresh is only logged, and the children are then read from the parent object
        // as it was passed in.
        try {
            DatabaseManager.getCategoryDao().refresh(parentCategory);
        } catch (SQLException e) {
            Log.e(e);
        }

        // Position 0 is the parent itself; for example, a parent with three children gives a count
        // of four, with the children at positions 1 to 3.
        mCategories = new ArrayList<HLCategory>();
        mCategories.add(parentCategory);
        mCategories.addAll(parentCategory.getChildCategories());
        mParentCategory = parentCategory;
        this.listener = filterCategoriesAdapterListener;
    }

    public class CategoryItemViewHolder {

        @InjectView(R.id.itemViewCategory)
        RelativeLayout itemViewCategory;

        @InjectView(R.id.textViewCategoryTitle)
        TextView textViewCategoryTitle;

        @InjectView(R.id.imageViewCategoryImage)
        RoundedImageView imageViewCategoryImage;

        public CategoryItemViewHolder(View view) {
            ButterKnife.inject(this, view);
            FontMan.setLight(textViewCategoryTitle);
        }

        public void update(HLCategory category) {
            try {
                if (getParentCategory() == null) {
                    // top level.
                    imageViewCategoryImage.setImageBitmap(CategoryMapping.getBitmapByCategoryId(category.getCategoryID()));
                    imageViewCategoryImage.setBackgroundColor(MainApplication.getContext().getResources().getColor(R.color.cmc_switchboard_gray));
                    textViewCategoryTitle.setText(category.getName());
                    // A recycled row may still carry the All row's listener. On Android, setting
                    // even a null listener leaves the view clickable, so clickability is switched
                    // off as well.
                    itemViewCategory.setOnClickListener(null);
                    itemViewCategory.setClickable(false);

                } else if (category.getParent() == null) {
                    // Reached in parent mode for a category with no parent. The row is relabelled
                    // as All with a fixed icon and an orange background, whatever the category's
                    // own name.
                    imageViewCategoryImage.setBackgroundColor(MainApplication.getContext().getResources().getColor(R.color.main_orange));
                    imageViewCategoryImage.setImageDrawable(MainApplication.getContext().getResources().getDrawable(R.drawable.all));
                    textViewCategoryTitle.setText(MainApplication.getContext().getString(R.string.category_name_all));
                    itemViewCategory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Receivers must register for this action with LocalBroadcastManager.
                            // The extra carries the adapter's parent category id, read when the
                            // click happens.
                            Intent intent = new Intent("FILTER_CATEGORY_SELECTED");
                            intent.putExtra("FILTER_CATEGORY_ID", getParentCategory().getCategoryID());

                            LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(intent);
                        }
                    });
                } else {
                    imageViewCategoryImage.setImageBitmap(CategoryMapping.getBitmapByCategoryId(category.getCategoryID()));
                    // Child rows are tinted per category id by CategoryColorMan, unlike the gray
                    // used in list mode.
                    imageViewCategoryImage.setBackgroundColor(CategoryColorMan.getInstance().getColor(category.getCategoryID()));
                    textViewCategoryTitle.setText(category.getName());
                    itemViewCategory.setOnClickListener(null);
                    itemViewCategory.setClickable(false);
                }
            } catch (Exception ex) {
                // getView logs the failure and shows the error row in place of this one.
                throw ex;
            }
        }
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the category ids, so duplicate categories in the list share an id.
        return mCategories.get(position).getCategoryID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryItemViewHolder holder = null;
        try {
            //Inflates the row layout from xml when needed
            if (convertView == null || convertView.getTag() == null) {
                // A view without a tag, such as the red error row below, is never reused as a
                // category row; a fresh row is inflated instead.
                convertView = layoutInflater.inflate(R.layout.filter_categories_item, parent, false);
                //Pass the view component to the view holder
                holder = new CategoryItemViewHolder(convertView);

                //Cache the holder for later use
                convertView.setTag(holder);
            }

            //If there is a holder with a ready-to-use view, use it
            else {
                holder = (CategoryItemViewHolder) convertView.getTag();
            }

            //Use the row position to get the row object
            //and bind it to the holder which is now associated with a reusable view.
            holder.update((HLCategory) getItem(position));

        } catch (Exception ex) {
            Log.e(ex);
            // The error row is a TextView with a red background that shows the exception message
            // when there is one. It carries no tag, so it is replaced when recycled.
            convertView = new TextView(layoutInflater.getContext()) {
                {
                    setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
                    if (ex.getLocalizedMessage() != null) {
                        setText(ex.getLocalizedMessage());
                    }
                }
            };
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {

        // List mode returns a new hidden view on every call, so no header space is shown.
        if (mParentCategory == null) {
            view = new View(viewGroup.getContext()) {
                {
                    setVisibility(GONE);
                }
            };
        } else {

            CategoryHeaderViewHolder holder = null;
            // A recycled header is expected to carry the holder that was attached when it was
            // inflated below.
            if (view != null) {
                holder = (CategoryHeaderViewHolder) view.getTag();
            } else {
                view = layoutInflater.inflate(R.layout.filter_categories_header_item, viewGroup, false);
                holder = new CategoryHeaderViewHolder(view);
                view.setTag(holder);
            }

            // The header always shows the parent's name, whatever position asked for it.
            holder.update(mParentCategory);
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row gets the same header id, 0 or 1, so the sticky list draws a single header
        // above all rows.
        if (mParentCategory == null) {
            return 0;
        } else {
            return 1;
        }
    }

    public class CategoryHeaderViewHolder {

        @InjectView(R.id.textViewCategoryTitle)
        TextView textViewCategoryTitle;

        @OnClick(R.id.imageButtonCategoryNext)
        public void onNextPressed(View view) {
            // With no listener set, the button does nothing.
            if (listener != null) {
                listener.onNextParentCategoryPressed();
            }
        }

        @OnClick(R.id.imageButtonCategoryPrev)
        public void onPrevPressed(View view) {
            if (listener != null) {
                listener.onPrevParentCategoryPressed();
            }
        }

        public CategoryHeaderViewHolder(View view) {
            ButterKnife.inject(this, view);
            FontMan.setRegular(textViewCategoryTitle);
        }

        public void update(HLCategory parentCategory) {
            this.textViewCategoryTitle.setText(parentCategory.getName());
        }
    }

    public HLCategory getParentCategory() {
        return mParentCategory;
    }

    /**
     * Replaces the constructor's listener; passing null makes the header buttons do nothing.
     */
    public void setListener(FilterCategoriesAdapterListener listener) {
        this.listener = listener;
    }
}
