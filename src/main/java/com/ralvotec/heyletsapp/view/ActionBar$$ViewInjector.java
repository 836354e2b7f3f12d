/*
 * Binds the seven view fields of an ActionBar to views looked up by id in a given source, and
 * clears them again. inject fetches each view with a required lookup through the ButterKnife
 * finder and casts it to the field's type, passing the field name for the error message. reset
 * sets every field back to null, so the target keeps no view references afterwards.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class ActionBar$$ViewInjector<T extends ActionBar> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.left_panel, "field 'mLeftPanel'");
    target.mLeftPanel = (LinearLayout) finder.castView(view, R.id.left_panel, "field 'mLeftPanel'");
    view = (View) finder.findRequiredView(source, R.id.center_panel, "field 'mCenterPanel'");
    target.mCenterPanel = (LinearLayout) finder.castView(view, R.id.center_panel, "field 'mCenterPanel'");
    view = (View) finder.findRequiredView(source, R.id.right_panel, "field 'mRightPanel'");
    target.mRightPanel = (LinearLayout) finder.castView(view, R.id.right_panel, "field 'mRightPanel'");
    view = (View) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.title, "field 'mTitle'");
    view = (View) finder.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.mRoot = (RelativeLayout) finder.castView(view, R.id.root, "field 'mRoot'");
    view = (View) finder.findRequiredView(source, R.id.sub_title, "field 'mSubTitle'");
    target.mSubTitle = (TextView) finder.castView(view, R.id.sub_title, "field 'mSubTitle'");
    // The separator field is a plain View, so it is assigned straight from the lookup with no cast
    // step.
    view = (View) finder.findRequiredView(source, R.id.separator, "field 'mSeparator'");
    target.mSeparator = view;
  }

  /**
   * reset must clear exactly the fields that inject sets, so a field added to one needs adding to
   * the other.
   */
  @Override public void reset(T target) {
    target.mLeftPanel = null;
    target.mCenterPanel = null;
    target.mRightPanel = null;
    target.mTitle = null;
    target.mRoot = null;
    target.mSubTitle = null;
    target.mSeparator = null;
  }
}
