/*
 * Supplies the two pages of a member's profile, posts and wishlist, each an ExperienceListFragment
 * for the same member id that differ only in a boolean flag. A map from position to the live
 * fragment is kept current by getItem, by instantiateItem for fragments restored from saved state,
 * and by destroyItem. As a result, getFragment returns the page now attached, or null.
 */
package com.ralvotec.heyletsapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.ExperienceListFragment;

import java.util.HashMap;

public class ProfileExperiencePageAdapter extends
        FragmentStatePagerAdapter {

    private final HashMap<Integer, ExperienceListFragment> items = new HashMap<>();

    /**
     * Titles are read from resources when the adapter is built; the page count comes from this
     * array, so getItem's switch must cover each of its indexes.
     */
    private String[] mExperienceCategories = {
            MainApplication.getContext().getString(R.string.profile_posts),
            MainApplication.getContext().getString(R.string.profile_wishlist)
    };

    private Long mMemberId;

    public ProfileExperiencePageAdapter(FragmentManager fm, Long memberId) {
        super(fm);

        mMemberId = memberId;
    }

    @Override
    public int getCount() {
        return mExperienceCategories.length;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch(position) {
            case 0:
              fragment = ExperienceListFragment.instantiate(mMemberId, false, mMemberId);
            break;
            case 1:
              fragment = ExperienceListFragment.instantiate(mMemberId, true, mMemberId);
            break;
        }

        items.put(position, (ExperienceListFragment)fragment);
        return fragment;
    }

    /**
     * Also caches the fragments the pager restores from saved state, for which getItem is not
     * called.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        items.put(position, (ExperienceListFragment) fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed once the pager destroys the page, so getFragment does not return a
        // page the pager has destroyed.
        super.destroyItem(container, position, object);

        if (items.containsKey(position)) {
            items.remove(position);
        }
    }

    public ExperienceListFragment getFragment(int position) {
        return (items.containsKey(position) ? items.get(position) : null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        //Generate title based on item position
        return mExperienceCategories[position];
    }

    public HashMap<Integer, ExperienceListFragment> getItems() {
        // The live map itself is returned, so changes made through it affect getFragment.
        return items;
    }

}
