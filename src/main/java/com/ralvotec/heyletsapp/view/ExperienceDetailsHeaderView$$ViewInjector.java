/*
 * Binds the views of an ExperienceDetailsHeaderView to its fields and wires its click handlers.
 * inject looks up each id under source, stores the view in the target's field, and on six of the
 * views installs a listener that calls the target's handler. reset clears the same nineteen
 * fields, so inject must run after the layout has been inflated into source, and reset belongs
 * after the views are no longer used.
 */
package com.ralvotec.heyletsapp.view;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

// Generated code from Butter Knife. Do not modify!
public class ExperienceDetailsHeaderView$$ViewInjector<T extends com.ralvotec.heyletsapp.view.ExperienceDetailsHeaderView> implements ButterKnife.Injector<T> {
  /**
   * Butter Knife's findRequiredView fails with the quoted description when the id is absent, so a
   * layout missing any of these ids stops the whole injection. castView converts to the field's
   * declared type; fields declared as plain View are assigned without a cast.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerView, "field 'headerView'");
    target.headerView = view;
    view = finder.findRequiredView(source, R.id.details, "field 'detailsView'");
    target.detailsView = view;
    view = finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapview, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.placeView, "field 'placeView'");
    target.placeView = view;
    view = finder.findRequiredView(source, R.id.placeAddress, "field 'placeAddress'");
    target.placeAddress = finder.castView(view, R.id.placeAddress, "field 'placeAddress'");
    view = finder.findRequiredView(source, R.id.placeDistance, "field 'placeDistance'");
    target.placeDistance = finder.castView(view, R.id.placeDistance, "field 'placeDistance'");
    // This view is both a field and a click source, which is why the description names the field
    // and the method.
    view = finder.findRequiredView(source, R.id.contentCoverView, "field 'contentCoverView' and method 'onPressedHeaderContent'");
    target.contentCoverView = view;
    // Butter Knife's DebouncingOnClickListener drops a click that arrives while the previous one
    // is still pending, so a fast double tap triggers the handler once; the clicked view p0 is
    // ignored.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPressedHeaderContent();
        }
      });
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.list, "field 'mHorizontalExperienceList'");
    target.mHorizontalExperienceList = finder.castView(view, R.id.list, "field 'mHorizontalExperienceList'");
    view = finder.findRequiredView(source, R.id.categoryOverlay, "field 'categoryOverlay'");
    target.categoryOverlay = view;
    view = finder.findRequiredView(source, R.id.placeSummary, "field 'placeSummary'");
    target.placeSummary = finder.castView(view, R.id.placeSummary, "field 'placeSummary'");
    // The field is cast first, and the listener is then attached to the same found view, so the
    // field and the clickable view are one object.
    view = finder.findRequiredView(source, R.id.buttonNextExperience, "field 'nextExperienceButton' and method 'onNextExperience'");
    target.nextExperienceButton = finder.castView(view, R.id.buttonNextExperience, "field 'nextExperienceButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onNextExperience();
        }
      });
    view = finder.findRequiredView(source, R.id.buttonPrevExperience, "field 'prevExperienceButton' and method 'onPrevExperience'");
    target.prevExperienceButton = finder.castView(view, R.id.buttonPrevExperience, "field 'prevExperienceButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPrevExperience();
        }
      });
    view = finder.findRequiredView(source, R.id.directions, "field 'directions' and method 'onDirections'");
    target.directions = finder.castView(view, R.id.directions, "field 'directions'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDirections();
        }
      });
    view = finder.findRequiredView(source, R.id.uber, "field 'uber' and method 'onUber'");
    target.uber = finder.castView(view, R.id.uber, "field 'uber'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onUber();
        }
      });
    view = finder.findRequiredView(source, R.id.phone, "field 'phone' and method 'onPhone'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPhone();
        }
      });
    view = finder.findRequiredView(source, R.id.website, "field 'website' and method 'onWebsite'");
    target.website = finder.castView(view, R.id.website, "field 'website'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onWebsite();
        }
      });
    // The last two are bound as plain views with no click handler.
    view = finder.findRequiredView(source, R.id.buttonsContainer, "field 'mButtonsContainer'");
    target.mButtonsContainer = view;
    view = finder.findRequiredView(source, R.id.categoryList, "field 'mCategoryList'");
    target.mCategoryList = view;
  }

  /**
   * Nulls exactly the fields inject assigned. The click listeners stay on the views themselves and
   * still point at the target.
   */
  @Override public void reset(T target) {
    target.headerView = null;
    target.detailsView = null;
    target.mapView = null;
    target.placeView = null;
    target.placeAddress = null;
    target.placeDistance = null;
    target.contentCoverView = null;
    target.mActionBar = null;
    target.mHorizontalExperienceList = null;
    target.categoryOverlay = null;
    target.placeSummary = null;
    target.nextExperienceButton = null;
    target.prevExperienceButton = null;
    target.directions = null;
    target.uber = null;
    target.phone = null;
    target.website = null;
    target.mButtonsContainer = null;
    target.mCategoryList = null;
  }
}
