/*
 * A list item that shows a colored badge, a bottom title and, optionally, a heart with a likes
 * count. Every constructor runs init, which inflates the item layout into this view and then
 * injects the widget fields, so the configure methods work only once construction has finished.
 * configureForHeartMode gives the badge a fixed orange and shows the heart row.
 * configureForCategoryMode colors and loads the badge from the category ID and hides that row.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.CategoryColorMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.makeramen.roundedimageview.RoundedImageView;

public class ProfileCategoryItemView extends LinearLayout {

    @InjectView(R.id.imageViewBadge)
    RoundedImageView imageViewBadge;

    @InjectView(R.id.imageViewHeart)
    ImageView imageViewHeart;

    @InjectView(R.id.textViewLikesCount)
    TextView textViewLikesCount;

    @InjectView(R.id.textViewBottomTitle)
    TextView textViewBottomTitle;

    @InjectView(R.id.layoutHeartAndPoints)
    LinearLayout layoutHeartAndPoints;

    /**
     * Width 0 with weight 1 makes items in a horizontal LinearLayout share its width equally, so
     * three items each get a third.
     */
    public static ProfileCategoryItemView newProfileCategoryItemView(Context context) {
        ProfileCategoryItemView itemView = new ProfileCategoryItemView(context);
        LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        itemView.setLayoutParams(layoutParams);
        return itemView;
    }


    public ProfileCategoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProfileCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProfileCategoryItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflation has to come first because injection looks up IDs among the inflated children, and
     * fonts can be set only after injection has filled the fields.
     */
    public void init(Context context) {
        inflate(context, R.layout.view_profile_category_item, this);
        ButterKnife.inject(this);
        FontMan.setLight(textViewLikesCount, textViewBottomTitle);
    }

    public void configureForHeartMode(String title, Integer likesCount) {
        imageViewBadge.setBackgroundColor(getResources().getColor(R.color.main_orange));
        // A null title or count leaves whatever text the view already shows.
        if (title != null) {
            textViewBottomTitle.setText(title);
        }
        if (likesCount != null) {
            // A count of 42 is shown as the text "42".
            textViewLikesCount.setText(likesCount.toString());
        }
        layoutHeartAndPoints.setVisibility(View.VISIBLE);
    }

    public void configureForCategoryMode(HLCategory category) {
        // category must be non-null, and its ID keys both the badge color and the image loaded
        // into it.
        imageViewBadge.setBackgroundColor(CategoryColorMan.getInstance().getColor(category.getCategoryID()));
        ImageMan.displayCategoryImage(category.getCategoryID(), imageViewBadge);
        // GONE rather than INVISIBLE, so the hidden heart row takes up no space in the layout.
        layoutHeartAndPoints.setVisibility(View.GONE);
        textViewBottomTitle.setText(category.getName());
    }
}
