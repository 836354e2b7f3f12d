/*
 * Binds the category header holder to its view: the title text view is stored on the holder. The
 * next and previous image buttons get debounced click listeners that call onNextPressed and
 * onPrevPressed. Each lookup is required, so binding fails for a header layout that lacks any of
 * the three ids. reset clears only the title, the one view stored.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;

public class FilterCategoriesAdapter$CategoryHeaderViewHolder$$ViewInjector<T extends FilterCategoriesAdapter.CategoryHeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewCategoryTitle, "field 'textViewCategoryTitle'");
    target.textViewCategoryTitle = finder.castView(view, R.id.textViewCategoryTitle, "field 'textViewCategoryTitle'");
    view = finder.findRequiredView(source, R.id.imageButtonCategoryNext, "method 'onNextPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onNextPressed(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.imageButtonCategoryPrev, "method 'onPrevPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onPrevPressed(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.textViewCategoryTitle = null;
  }
}
