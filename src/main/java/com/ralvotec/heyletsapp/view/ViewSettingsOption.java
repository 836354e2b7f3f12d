/*
 * Settings row showing an icon and a label, filled either from XML attributes at inflation or
 * later from a SettingItemParameters through prepare. mImageId, mTextId and mTextColor hold the
 * current values, and setResourceValues pushes them to the views, treating an id of 0 as leave
 * unchanged.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.SettingsFragment;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.noveogroup.android.log.Log;

public class ViewSettingsOption extends LinearLayout {
    @InjectView(R.id.imageViewSettingsOption)
    ImageView imageViewSettingsOption;

    @InjectView(R.id.textViewSettingsOption)
    TextView textViewSettingsOption;

    /**
     * Zero means no resource has been chosen; setResourceValues then skips that view.
     */
    int mImageId = 0;
    int mTextId = 0;
    int mTextColor = 0;

    public ViewSettingsOption(Context context) {
        super(context);
        init(context, null);
    }

    public ViewSettingsOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViewSettingsOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_settings_item, this);

        ButterKnife.inject(this);

        FontMan.setRegular(textViewSettingsOption);

        // Rows built in code have no attrs, so they skip the styled attributes and get cmc_gray_70
        // as the label colour instead of the Color.BLACK XML default.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewSettingsOption);

            // Indexes are positions in the ViewSettingsOption styleable.
            mImageId = a.getResourceId(R.styleable.ViewSettingsOption_optionPicture, 0);
            mTextId = a.getResourceId(R.styleable.ViewSettingsOption_optionLabel, 0);
            mTextColor = a.getColor(R.styleable.ViewSettingsOption_optionLabelColor, Color.BLACK);

            // customize image
            imageViewSettingsOption.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // One pixel size pads all four sides; if the attribute is absent, the padding is 0.
            int samePadding = a.getDimensionPixelSize(R.styleable.ViewSettingsOption_optionPicturePadding, 0);
            imageViewSettingsOption.setPadding(samePadding, samePadding, samePadding, samePadding);

            // Recycle only after the last read, because TypedArray values must not be used
            // afterwards.
            a.recycle();
        } else {
            mTextColor = getResources().getColor(R.color.cmc_gray_70);
        }

        setResourceValues();
    }

    private void setResourceValues() {
        // An id of 0 leaves whatever image was set before, so a row passed through prepare with no
        // icon keeps its old one.
        if (mImageId != 0 && imageViewSettingsOption != null) {
            imageViewSettingsOption.setImageResource(mImageId);
        }

        if (mTextId != 0 && textViewSettingsOption != null)
            textViewSettingsOption.setText(mTextId);

        // always set color or default
        textViewSettingsOption.setTextColor(mTextColor);
    }


    public void prepare(SettingsFragment.SettingItemParameters item) {
        // Only the text and image change; the colour chosen at construction stays.
        mTextId = item.itemTitleId;
        mImageId = item.itemIconId;

        setResourceValues();
    }

    /**
     * Takes a colour value, not a resource id; failures are logged, not thrown.
     */
    public void updateCircleBackgroundColor(int color) {
        try {
            // If the image has no background, this throws; the exception is logged and dropped,
            // and the circle stays untinted.
            imageViewSettingsOption.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            Log.e(ex);
        }
	}

	public void updateImageId(int imageResId)
	{
		try
		{
			// Storing the id keeps mImageId matching the displayed icon until prepare overwrites
			// it.
			mImageId = imageResId;
			imageViewSettingsOption.setImageResource(mImageId);
		}
		catch (Exception ex)
		{
			Log.e(ex);
		}
	}
}
