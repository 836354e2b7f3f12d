/*
 * Toggle tile for one interest. A click flips selected, writes it to InterestsMan at the tile's
 * index, recolours the image and caption, and sends a local UPDATE_ACTION_BAR broadcast through
 * MainActivity's instance. setIndex loads the stored state and should run before any click,
 * because index defaults to 0.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.makeramen.roundedimageview.RoundedImageView;

public class SwitchButton extends LinearLayout {
    /**
     * In-memory copy of the stored interest, rewritten from InterestsMan by setIndex.
     */
    boolean selected = false;

    @InjectView(R.id.image)
    RoundedImageView image;

    @InjectView(R.id.caption)
    TextView caption;

    private int index;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RoundedImageView getImage() {
        return image;
    }

    public TextView getCaption() {
        return caption;
    }

    private void init() {
        inflate(getContext(), R.layout.view_switch_button, this);
        ButterKnife.inject(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = !selected;
                InterestsMan.getInstance().setInterest(index, selected);
                updateSelectedState();

                LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(new Intent("UPDATE_ACTION_BAR"));
            }
        });
    }

    /**
     * Selected tiles use the image's border colour for both background and caption; unselected
     * ones fall back to text_color_secondary. setCategoryColor must set the border first for the
     * selected colour to mean anything.
     */
    private void updateSelectedState() {
        image.setBackgroundColor(selected ?
                image.getBorderColor() :
                MainActivity.getInstance().getResources().getColor(R.color.text_color_secondary));
        caption.setTextColor(selected ?
                image.getBorderColor() :
                MainActivity.getInstance().getResources().getColor(R.color.text_color_secondary));
    }

    public void setCategoryColor(int categoryColor) {
        image.setBorderColor(categoryColor);
        updateSelectedState();
    }

    public void setIndex(int index) {
        this.index = index;
        // Reading back the stored value keeps the tile consistent with choices made earlier.
        selected = InterestsMan.getInstance().getInterest(index);
        updateSelectedState();
    }
}
