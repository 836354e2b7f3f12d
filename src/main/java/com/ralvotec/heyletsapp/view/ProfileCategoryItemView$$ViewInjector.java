/*
 * Binds the five widget fields of a ProfileCategoryItemView to views found by resource ID, and
 * clears them again. inject looks up each ID through the ButterKnife finder, which requires the
 * view to be present, and then casts it to the field's type. reset nulls the same five fields so
 * the target drops its view references. The quoted field name passed with each lookup is what the
 * finder reports if that view is missing.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ProfileCategoryItemView$$ViewInjector<T extends ProfileCategoryItemView> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The one local is reused for every lookup, and each binding is independent of the others.
        view = (View) finder.findRequiredView(source, R.id.imageViewBadge, "field 'imageViewBadge'");
        target.imageViewBadge = finder.castView(view, R.id.imageViewBadge, "field 'imageViewBadge'");
        view = (View) finder.findRequiredView(source, R.id.imageViewHeart, "field 'imageViewHeart'");
        target.imageViewHeart = finder.castView(view, R.id.imageViewHeart, "field 'imageViewHeart'");
        view = (View) finder.findRequiredView(source, R.id.textViewLikesCount, "field 'textViewLikesCount'");
        target.textViewLikesCount = finder.castView(view, R.id.textViewLikesCount, "field 'textViewLikesCount'");
        view = (View) finder.findRequiredView(source, R.id.textViewBottomTitle, "field 'textViewBottomTitle'");
        target.textViewBottomTitle = finder.castView(view, R.id.textViewBottomTitle, "field 'textViewBottomTitle'");
        view = (View) finder.findRequiredView(source, R.id.layoutHeartAndPoints, "field 'layoutHeartAndPoints'");
        target.layoutHeartAndPoints = finder.castView(view, R.id.layoutHeartAndPoints, "field 'layoutHeartAndPoints'");
    }

    /**
     * This method must null every field that inject sets, so any new binding above needs a
     * matching line here.
     */
    @Override
    public void reset(T target) {
        target.imageViewBadge = null;
        target.imageViewHeart = null;
        target.textViewLikesCount = null;
        target.textViewBottomTitle = null;
        target.layoutHeartAndPoints = null;
    }
}
