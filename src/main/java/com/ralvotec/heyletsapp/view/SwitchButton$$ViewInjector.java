/*
 * Looks up the image and caption views inside a SwitchButton and assigns them to its fields on
 * inject, throwing with the field name in the message if either is absent. reset nulls both, so
 * the button stops referencing them.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class SwitchButton$$ViewInjector<T extends SwitchButton> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.caption, "field 'caption'");
    target.caption = finder.castView(view, R.id.caption, "field 'caption'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.caption = null;
  }
}
