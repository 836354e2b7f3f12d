/*
 * Binds each view of an experience detail card to the matching field of an
 * ExperienceItemViewHolder, wires the holder's click handlers, and clears those fields again on
 * reset. inject looks up every view by id in the source, so each id must exist in the inflated
 * layout. The string passed with each lookup names the field or method that needs that view.
 * Clicks reach the holder through DebouncingOnClickListener, and reset undoes the field
 * assignments once the holder no longer needs its views.
 */
package com.ralvotec.heyletsapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvotec.heyletsapp.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ExperienceDetailsListAdapter$ExperienceItemViewHolder$$ViewInjector<T extends ExperienceDetailsListAdapter.ExperienceItemViewHolder> implements ButterKnife.Injector<T> {
    /**
     * Each lookup follows the same pattern. findRequiredView fetches the view, castView converts
     * it to the field's declared type, and ids that also have a handler get their listener before
     * the next lookup reuses the variable.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.place_icon, "field 'mPlaceIcon'");
        target.mPlaceIcon = finder.castView(view, R.id.place_icon, "field 'mPlaceIcon'");
        view = finder.findRequiredView(source, R.id.place_category, "field 'mPlaceCategory'");
        target.mPlaceCategory = finder.castView(view, R.id.place_category, "field 'mPlaceCategory'");
        view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
        target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
        view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
        target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
        // The profile image is stored in mMemberProfile and also made clickable. Its click calls
        // onProfileClick without passing the view.
        view = finder.findRequiredView(source, R.id.member_profile, "field 'mMemberProfile' and method 'onProfileClick'");
        target.mMemberProfile = finder.castView(view, R.id.member_profile, "field 'mMemberProfile'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onProfileClick();
            }
        });
        view = finder.findRequiredView(source, R.id.member_name, "field 'mMemberName'");
        target.mMemberName = finder.castView(view, R.id.member_name, "field 'mMemberName'");
        view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
        target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
        // The wishlist button passes the clicked view to updateWishListStatus, which reads the
        // position stored in that view's tag to find the experience.
        view = finder.findRequiredView(source, R.id.wishlist, "field 'mWishList' and method 'updateWishListStatus'");
        target.mWishList = finder.castView(view, R.id.wishlist, "field 'mWishList'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.updateWishListStatus(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.wishlist_count, "field 'mWishListCount'");
        target.mWishListCount = finder.castView(view, R.id.wishlist_count, "field 'mWishListCount'");
        // The root view is stored without castView because its field is a plain View.
        view = finder.findRequiredView(source, R.id.rootView, "field 'mRootView'");
        target.mRootView = view;
        // The heart image is stored in iv and passes its clicks, with the view, to onHeartClick.
        view = finder.findRequiredView(source, R.id.heart, "field 'iv' and method 'onHeartClick'");
        target.iv = finder.castView(view, R.id.heart, "field 'iv'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onHeartClick(p0);
            }
        });
        // The horizontal list of wishlisters, and the text shown when that list has no members.
        view = finder.findRequiredView(source, R.id.wishlisterRv, "field 'wishlistersList'");
        target.wishlistersList = finder.castView(view, R.id.wishlisterRv, "field 'wishlistersList'");
        view = finder.findRequiredView(source, R.id.wishlister_empty_view, "field 'mWishlistersEmptyView'");
        target.mWishlistersEmptyView = finder.castView(view, R.id.wishlister_empty_view, "field 'mWishlistersEmptyView'");
        // The share button gets a click handler but no field, so reset has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.buttonShare, "method 'onShareClick'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onShareClick(p0);
            }
        });
    }

    /**
     * Sets every field bound in inject back to null. Listeners attached to the views are left in
     * place.
     */
    @Override public void reset(T target) {
        target.mPlaceIcon = null;
        target.mPlaceCategory = null;
        target.mImage = null;
        target.mDescription = null;
        target.mMemberProfile = null;
        target.mMemberName = null;
        target.mDate = null;
        target.mWishList = null;
        target.mWishListCount = null;
        target.mRootView = null;
        target.iv = null;
        target.wishlistersList = null;
        target.mWishlistersEmptyView = null;
    }
}
