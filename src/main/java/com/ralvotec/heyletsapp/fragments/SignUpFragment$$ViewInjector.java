/*
 * Binds the sign-up form's views to a SignUpFragment and wires click handling for four of them.
 * inject looks up each view by resource id through the Finder, casts it to the field's type and
 * stores it on the target. For the photo, birth date, gender and terms views it also installs a
 * listener that forwards the click to the fragment's matching method. reset undoes the field
 * assignments once the views are torn down.
 */
package com.ralvotec.heyletsapp.fragments;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;

public class SignUpFragment$$ViewInjector<T extends com.ralvotec.heyletsapp.fragments.SignUpFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each setOnClickListener call applies to the
        // view found just before it.
        android.view.View view;
        // findRequiredView fails with the given description when the layout lacks the id, so a
        // layout missing any of these ten views stops injection there instead of leaving a null
        // field.
        view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
        target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
        view = finder.findRequiredView(source, R.id.member_image, "field 'mMemberImage' and method 'selectPhoto'");
        target.mMemberImage = finder.castView(view, R.id.member_image, "field 'mMemberImage'");
        // The debouncing base class ignores clicks that come in quick succession, so a double tap
        // opens the photo chooser once; the clicked view argument is unused.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.selectPhoto();
                    }
                });
        view = finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
        target.mFirstName = finder.castView(view, R.id.first_name, "field 'mFirstName'");
        view = finder.findRequiredView(source, R.id.last_name, "field 'mLastName'");
        target.mLastName = finder.castView(view, R.id.last_name, "field 'mLastName'");
        view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
        target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
        view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
        target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
        view = finder.findRequiredView(source, R.id.birth, "field 'mBirth' and method 'selectBirthDate'");
        target.mBirth = finder.castView(view, R.id.birth, "field 'mBirth'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.selectBirthDate();
                    }
                });
        view = finder.findRequiredView(source, R.id.gender, "field 'mGender' and method 'selectGender'");
        target.mGender = finder.castView(view, R.id.gender, "field 'mGender'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.selectGender();
                    }
                });
        view = finder.findRequiredView(source, R.id.bio, "field 'mBio'");
        target.mBio = finder.castView(view, R.id.bio, "field 'mBio'");
        view = finder.findRequiredView(source, R.id.terms, "field 'mTerms' and method 'openTerms'");
        target.mTerms = finder.castView(view, R.id.terms, "field 'mTerms'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.openTerms();
                    }
                });
    }

    /**
     * Nulls every injected field so the fragment holds no destroyed views; SignUpFragment reaches
     * this through ButterKnife.reset in onDestroyView.
     */
    @Override
    public void reset(T target) {
        target.mActionBar = null;
        target.mMemberImage = null;
        target.mFirstName = null;
        target.mLastName = null;
        target.mEmail = null;
        target.mPassword = null;
        target.mBirth = null;
        target.mGender = null;
        target.mBio = null;
        target.mTerms = null;
    }
}
