/*
 * Supplies a ViewPager with one ExperienceListFragment page per fixed category key. It keeps a
 * position-to-fragment map of the pages currently alive so callers can reach them. getItem and
 * instantiateItem add to that map and destroyItem removes from it, so getFragment returns null for
 * a page the pager has dropped.
 */
package com.ralvotec.heyletsapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.fragments.ExperienceListFragment;

import java.util.HashMap;

public class ExperiencePageAdapter extends FragmentStatePagerAdapter {

    private final HashMap<Integer, ExperienceListFragment> items = new HashMap<>();
    /**
     * Each key is passed to its page's fragment and also serves as the page title. The array order
     * sets the page order, and its length sets the page count.
     */
    private String[] mExperienceCategories = {"trending", "nearby", "recommended", "following"};

    public ExperiencePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return mExperienceCategories.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Reuses the fragment already mapped to this position; otherwise creates one for that
        // position's category key and records it.
        if(items.containsKey(position)){
            fragment = items.get(position);
        } else {
            fragment = ExperienceListFragment.instantiate(mExperienceCategories[position]);
            items.put(position, (ExperienceListFragment)fragment);
        }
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
        super.destroyItem(container, position, object);
        // Once the entry is removed, getFragment returns null until the page is created again.
        if (items.containsKey(position))
            items.remove(position);
    }

    public ExperienceListFragment getFragment(int position){
        return items.containsKey(position) ? items.get(position) : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mExperienceCategories[position];
    }

    public HashMap<Integer, ExperienceListFragment> getItems() {
        // Returns the live map itself, so callers see later changes and can also modify it.
        return items;
    }

}
