/*
 * Adapts a caller-owned list of ImageItem into grid cells. Each cell decodes its file to a scaled
 * thumbnail and shows a selection overlay when the item's flag is set.
 */
package com.ralvotec.heyletsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.items.ImageItem;
import com.ralvotec.heyletsapp.util.Util;

import java.io.File;
import java.util.List;

/** Grid of the gallery's images as thumbnails; the list is the caller's and filled later. */
public class GalleryAdapter extends BaseAdapter {

    /**
     * Bounds passed to Util.resizeBitmap for both width and height.
     */
    private static final int THUMBNAIL_SIZE = 200;

    private final Context mContext;
    private final List<ImageItem> mItems;

    public GalleryAdapter(Context context, List<ImageItem> items) {
        mContext = context;
        // The list is held by reference, so the caller's later additions appear after
        // notifyDataSetChanged.
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; only newly needed cells are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, parent, false);
        }
        ImageItem item = getItem(position);
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.gallery_item_image);
        // The image file is decoded again on every bind, including bind calls for recycled cells.
        thumbnail.setImageBitmap(Util.resizeBitmap(new File(item.getFilePath()), THUMBNAIL_SIZE, THUMBNAIL_SIZE));
        // The overlay is set in both directions so a recycled cell loses any earlier selection.
        convertView.findViewById(R.id.gallery_item_selection).setVisibility(item.selection ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
