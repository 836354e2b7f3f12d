/*
 * Hosts the carousel. It inflates the wheel layout into this LinearLayout, keeps its gallery and
 * one CategoriesArrayAdapter, and supplies new values by rebuilding the adapter's list and setting
 * the adapter again. In the layout editor nothing is inflated, so gallery stays null there.
 */
package com.ralvotec.heyletsapp.wheelwidget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.wheelwidget.adapters.CategoriesArrayAdapter;

import java.util.List;

public class Wheel3DView extends LinearLayout {


    private AdapterView<CategoriesArrayAdapter> gallery;
    private CategoriesArrayAdapter galleryAdapter;

    public AdapterView<CategoriesArrayAdapter> getGallery() {
        return gallery;
    }

    public Wheel3DView(Context context) {
        super(context);
        if (!isInEditMode())
            init(context);
    }

    public Integer getFrontIndex(){
        // The gallery inflated from the layout must be a CarouselLayout for this cast to hold.
        return ((CarouselLayout)gallery).getFrontSlot();
    }


    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init(context);
    }

    public Wheel3DView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's views to this view.
        gallery = (AdapterView) LayoutInflater.from(context).inflate(R.layout.widget_wheel, this)
                .findViewById(R.id.gallery);
        galleryAdapter = new CategoriesArrayAdapter(context);
    }

    public void setValues(List<Integer> values) {
        gallery.setVisibility(View.VISIBLE);
        galleryAdapter.rebuildList(values);
        // Re-setting the adapter each time resets theta and replaces its data set observer.
        gallery.setAdapter(galleryAdapter);

    }
}
