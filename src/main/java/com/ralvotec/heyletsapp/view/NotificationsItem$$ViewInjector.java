/*
 * Binds the title and the alert and mail icons of a NotificationsItem, and routes clicks on each
 * icon to onAlertClick or onMailClick through a debouncing listener. reset nulls the three fields
 * but leaves the listeners on the views.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class NotificationsItem$$ViewInjector<T extends NotificationsItem> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    // The description names both the field and the click method, so an error for a missing icon
    // mentions both uses.
    view = finder.findRequiredView(source, R.id.alert_icon, "field 'mAlertIcon' and method 'onAlertClick'");
    target.mAlertIcon = finder.castView(view, R.id.alert_icon, "field 'mAlertIcon'");
    // Registered on the same view just cast into the field, so field and listener refer to one
    // icon.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAlertClick();
        }
      });
    view = finder.findRequiredView(source, R.id.mail_icon, "field 'mMailIcon' and method 'onMailClick'");
    target.mMailIcon = finder.castView(view, R.id.mail_icon, "field 'mMailIcon'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMailClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.mTitle = null;
    target.mAlertIcon = null;
    target.mMailIcon = null;
  }
}
