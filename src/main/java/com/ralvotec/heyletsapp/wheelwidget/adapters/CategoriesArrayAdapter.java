/*
 * Keeps a list of integers and reports its size and items to the carousel. getView only inflates
 * the item layout, reusing a recycled view when one is given, and binds nothing to it.
 */
package com.ralvotec.heyletsapp.wheelwidget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvotec.heyletsapp.R;

import java.util.ArrayList;
import java.util.List;

/** Interest category indices (0..4) for the carousel; CarouselLayout sets each item's image and border. */
public class CategoriesArrayAdapter extends BaseAdapter {

    public static final int MINIMUM_ITEM_COUNT = 7;

    private final Context mContext;
    private List<Integer> mValues = new ArrayList<Integer>();

    public CategoriesArrayAdapter(Context context) {
        mContext = context;
    }

    public List<Integer> getValues() {
        return mValues;
    }

    public void rebuildList(List<Integer> values) {
        // The passed list is kept as it is, not copied. getValues returns this same list, so
        // changes made through either reference reach the widget only at the next
        // notifyDataSetChanged.
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Integer getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its value when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wheel_category_item, parent, false);
        }
        return convertView;
    }
}
