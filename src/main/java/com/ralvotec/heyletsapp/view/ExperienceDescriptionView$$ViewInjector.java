/*
 * Binds the description field, its remaining-character counter and its progress bar inside an
 * ExperienceDescriptionView by id. Each view comes from a required lookup and is cast to the
 * field's type, with the field name given for the error message.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class ExperienceDescriptionView$$ViewInjector<T extends ExperienceDescriptionView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.txt_experience_description, "field 'description'");
    target.description = (EditText) finder.castView(view, R.id.txt_experience_description, "field 'description'");
    view = (View) finder.findRequiredView(source, R.id.txt_experience_description_counter, "field 'counter'");
    target.counter = (TextView) finder.castView(view, R.id.txt_experience_description_counter, "field 'counter'");
    view = (View) finder.findRequiredView(source, R.id.pb_experience_description, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.pb_experience_description, "field 'progressBar'");
  }

  /**
   * reset clears the same three fields that inject sets.
   */
  @Override public void reset(T target) {
    target.description = null;
    target.counter = null;
    target.progressBar = null;
  }
}
