/*
 * Binds the category row holder to its row view by looking up the container, title and image views
 * by id, casting each to its field's type and storing it on the holder. No click listeners are
 * attached here; the row's click behaviour is set when the row is bound to a category. reset nulls
 * all three fields.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class FilterCategoriesAdapter$CategoryItemViewHolder$$ViewInjector<T extends FilterCategoriesAdapter.CategoryItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.itemViewCategory, "field 'itemViewCategory'");
    target.itemViewCategory = finder.castView(view, R.id.itemViewCategory, "field 'itemViewCategory'");
    view = finder.findRequiredView(source, R.id.textViewCategoryTitle, "field 'textViewCategoryTitle'");
    target.textViewCategoryTitle = finder.castView(view, R.id.textViewCategoryTitle, "field 'textViewCategoryTitle'");
    view = finder.findRequiredView(source, R.id.imageViewCategoryImage, "field 'imageViewCategoryImage'");
    target.imageViewCategoryImage = finder.castView(view, R.id.imageViewCategoryImage, "field 'imageViewCategoryImage'");
  }

  @Override public void reset(T target) {
    target.itemViewCategory = null;
    target.textViewCategoryTitle = null;
    target.imageViewCategoryImage = null;
  }
}
