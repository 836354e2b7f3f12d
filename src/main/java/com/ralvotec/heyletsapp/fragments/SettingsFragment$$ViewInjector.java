/*
 * Binds the settings screen's views onto a SettingsFragment and clears them again. inject looks up
 * each required view by id in the given source, casts it to the field's type and stores it on the
 * target. The delete-account button also gets a debouncing click listener that forwards to
 * onButtonDeleteAccountPressed. reset nulls the same five fields so the views are no longer
 * referenced from the fragment.
 */
package com.ralvotec.heyletsapp.fragments;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.LoadingView;

// Generated code from Butter Knife. Do not modify!
public class SettingsFragment$$ViewInjector<T extends SettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tableSettings, "field 'tableSettings'");
    target.tableSettings = (TableLayout) finder.castView(view, R.id.tableSettings, "field 'tableSettings'");
    view = (View) finder.findRequiredView(source, R.id.textViewAppVersion, "field 'textViewAppVersion'");
    target.textViewAppVersion = (TextView) finder.castView(view, R.id.textViewAppVersion, "field 'textViewAppVersion'");
    view = (View) finder.findRequiredView(source, R.id.buttonDeleteAccount, "field 'buttonDeleteAccount' and method 'onButtonDeleteAccountPressed'");
    target.buttonDeleteAccount = (TextView) finder.castView(view, R.id.buttonDeleteAccount, "field 'buttonDeleteAccount'");
    // The listener goes on the same view just stored as buttonDeleteAccount, so the field and the
    // click handler always refer to one widget.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonDeleteAccountPressed(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.action_bar, "field 'actionBar'");
    target.actionBar = (ActionBar) finder.castView(view, R.id.action_bar, "field 'actionBar'");
    view = (View) finder.findRequiredView(source, R.id.loading_view, "field 'mLoading'");
    target.mLoading = (LoadingView) finder.castView(view, R.id.loading_view, "field 'mLoading'");
  }

  /**
   * Nulls exactly the five fields inject assigned; the click listener set on the button is not
   * removed here.
   */
  @Override public void reset(T target) {
    target.tableSettings = null;
    target.textViewAppVersion = null;
    target.buttonDeleteAccount = null;
    target.actionBar = null;
    target.mLoading = null;
  }
}
