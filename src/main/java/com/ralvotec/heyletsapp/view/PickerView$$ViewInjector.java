/*
 * Binds the category and subcategory spinners of a PickerView and routes Done and Cancel clicks,
 * with the clicked view, to onDone and onCancel through debouncing listeners. The buttons are not
 * kept as fields, so reset only clears the spinners.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class PickerView$$ViewInjector<T extends PickerView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_selector, "field 'mCategory'");
    target.mCategory = finder.castView(view, R.id.category_selector, "field 'mCategory'");
    view = finder.findRequiredView(source, R.id.subcategory_selector, "field 'mSubcategory'");
    target.mSubcategory = finder.castView(view, R.id.subcategory_selector, "field 'mSubcategory'");
    // Only the listener is needed for this button; the description names the method because no
    // field is bound to it.
    view = finder.findRequiredView(source, R.id.buttonDone, "method 'onDone'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDone(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonCancel, "method 'onCancel'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCancel(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.mCategory = null;
    target.mSubcategory = null;
  }
}
