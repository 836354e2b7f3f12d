/*
 * Wires an ExperienceListAdapter.ViewHolder to its row layout. Each required id is found, cast to
 * the field's type and stored, and the clickable views also get a DebouncingOnClickListener that
 * forwards the click to a holder method. The picture, name, wishlist, edit and delete controls
 * reach their handlers only through these listeners. reset nulls every stored field but leaves the
 * listeners on the views.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.view.CustomVideoView;
import com.makeramen.roundedimageview.RoundedImageView;

public class ExperienceListAdapter$ViewHolder$$ViewInjector<T extends ExperienceListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Lookups use the row view as source, and findRequiredView reports the quoted field and method
   * text if an id is missing. In ExperienceListAdapter.getView such a failure is caught, and the
   * row is replaced by a blank View.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_and_videoholder, "field 'mImageAndVideoHolder' and method 'showDetailsFragment'");
    target.mImageAndVideoHolder = finder.castView(view, R.id.image_and_videoholder, "field 'mImageAndVideoHolder'");
    // Debounced, so rapid repeat taps on the media area collapse into one showDetailsFragment call
    // rather than pushing the details screen twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showDetailsFragment(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video_view, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.member_profile, "field 'mMemberProfile' and method 'openMemberProfile'");
    target.mMemberProfile = finder.castView(view, R.id.member_profile, "field 'mMemberProfile'");
    // The profile picture and the name further down both route to openMemberProfile, so either one
    // opens the same author.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openMemberProfile(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.member_name, "field 'mMemberName' and method 'openMemberProfile'");
    target.mMemberName = finder.castView(view, R.id.member_name, "field 'mMemberName'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openMemberProfile(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    // The wishlist icon's click starts the like/unlike flow, and the holder reads the row position
    // from this view's tag.
    view = finder.findRequiredView(source, R.id.wishlist, "field 'mWishList' and method 'updateWishListStatus'");
    target.mWishList = finder.castView(view, R.id.wishlist, "field 'mWishList'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.updateWishListStatus(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.wishlist_count, "field 'mWishListCount'");
    target.mWishListCount = finder.castView(view, R.id.wishlist_count, "field 'mWishListCount'");
    // The whole row is stored as a plain View with no cast, because the field's type is View, and
    // a tap anywhere outside the child handlers opens details.
    view = finder.findRequiredView(source, R.id.rootView, "field 'mRootView' and method 'showDetails'");
    target.mRootView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showDetails(p0);
        }
      });
    // The separator only gets its colour set per row and has no click handler.
    view = finder.findRequiredView(source, R.id.separator, "field 'mSeparator'");
    target.mSeparator = view;
    view = finder.findRequiredView(source, R.id.placeholder_image, "field 'mPlaceHolderImage'");
    target.mPlaceHolderImage = finder.castView(view, R.id.placeholder_image, "field 'mPlaceHolderImage'");
    view = finder.findRequiredView(source, R.id.placeholder_text, "field 'mPlaceHolderText'");
    target.mPlaceHolderText = finder.castView(view, R.id.placeholder_text, "field 'mPlaceHolderText'");
    // The three-dots icon opens the edit menu, and edit_options_background and the two buttons
    // below close it or act on the row.
    view = finder.findRequiredView(source, R.id.edit_dots, "field 'mEditDots' and method 'showOptions'");
    target.mEditDots = finder.castView(view, R.id.edit_dots, "field 'mEditDots'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showOptions(p0);
        }
      });
    // Tapping the dimmed overlay behind the edit menu hides the menu again through hideOptions.
    view = finder.findRequiredView(source, R.id.edit_options_background, "field 'mEditOptionsBackground' and method 'hideOptions'");
    target.mEditOptionsBackground = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.hideOptions(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.edit_options, "field 'mEditOptions'");
    target.mEditOptions = finder.castView(view, R.id.edit_options, "field 'mEditOptions'");
    view = finder.findRequiredView(source, R.id.exp_edit, "field 'mEdit' and method 'edit'");
    target.mEdit = finder.castView(view, R.id.exp_edit, "field 'mEdit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.edit(p0);
        }
      });
    // The delete button only opens a confirmation dialog in the holder and removes nothing by
    // itself.
    view = finder.findRequiredView(source, R.id.exp_delete, "field 'mDelete' and method 'delete'");
    target.mDelete = finder.castView(view, R.id.exp_delete, "field 'mDelete'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.delete(p0);
        }
      });
  }

  /**
   * Nulls all eighteen stored fields, so callers must not use the holder's views after a reset.
   */
  @Override public void reset(T target) {
    target.mImageAndVideoHolder = null;
    target.mImage = null;
    target.mVideoView = null;
    target.mDescription = null;
    target.mMemberProfile = null;
    target.mMemberName = null;
    target.mDate = null;
    target.mWishList = null;
    target.mWishListCount = null;
    target.mRootView = null;
    target.mSeparator = null;
    target.mPlaceHolderImage = null;
    target.mPlaceHolderText = null;
    target.mEditDots = null;
    target.mEditOptionsBackground = null;
    target.mEditOptions = null;
    target.mEdit = null;
    target.mDelete = null;
  }
}
