/*
 * Binds the settings row's image and label views into ViewSettingsOption's fields on inject and
 * nulls them on reset. ViewSettingsOption.init calls inject before reading either field, so both
 * ids must be in view_settings_item.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class ViewSettingsOption$$ViewInjector<T extends ViewSettingsOption> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // A missing view makes findRequiredView throw, with this field description in the message.
    view = finder.findRequiredView(source, R.id.imageViewSettingsOption, "field 'imageViewSettingsOption'");
    target.imageViewSettingsOption = finder.castView(view, R.id.imageViewSettingsOption, "field 'imageViewSettingsOption'");
    view = finder.findRequiredView(source, R.id.textViewSettingsOption, "field 'textViewSettingsOption'");
    target.textViewSettingsOption = finder.castView(view, R.id.textViewSettingsOption, "field 'textViewSettingsOption'");
  }

  @Override public void reset(T target) {
    target.imageViewSettingsOption = null;
    target.textViewSettingsOption = null;
  }
}
