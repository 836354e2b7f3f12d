/*
 * Feeds a three-page pager of interest categories: the outer pages show categories next to the
 * current index, and the middle page is always instantiated with -1. getItemPosition reports every
 * page as gone, so notifyDataSetChanged rebuilds all three pages after first removing each
 * fragment this adapter created from the FragmentManager.
 */
package com.ralvotec.heyletsapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.fragments.InterestsPageFragment;
import com.ralvotec.heyletsapp.managers.InterestsMan;

import java.util.ArrayList;

public class InterestsPageAdapter extends FragmentStatePagerAdapter {


    ArrayList<Fragment> cachedFragments = new ArrayList<>();

    FragmentManager fm;

    boolean moveleft = false;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    int position = 0;

    public void setMoveleft(boolean moveleft) {
        this.moveleft = moveleft;
    }

    public InterestsPageAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    @Override
    public int getCount() {
        return  3;
    }

    @Override
    public Fragment getItem(int pos){


        // With position 2 and moveleft false, page 0 gets 2 and page 2 gets 3; with moveleft true,
        // page 0 gets 1 and page 2 gets 2.
        int currentPage = position;


        if(pos == 0){
            if(moveleft == true){
                currentPage--;
            }
        }

        if(pos == 1){
            currentPage = -1;
        }

        if(pos == 2){
            if(moveleft == false){
                currentPage++;
            }
        }


        JsonNode catarray = InterestsMan.getInstance().getCategories();

        if(pos != 1){

            // Wraps once around the category count: with 5 categories, -1 becomes 4 and 5 becomes
            // 0.
            if (currentPage < 0) {
                currentPage = catarray.size() + currentPage;
            }

            if (currentPage >= catarray.size()) {
                currentPage = currentPage - catarray.size();
            }

        }

        InterestsPageFragment fragment = InterestsPageFragment.instantiate(currentPage);

        // Every fragment made is recorded so that removeCachedFragments can detach it.
        cachedFragments.add(fragment);
        return fragment;

    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }


    @Override
    public void notifyDataSetChanged() {
        removeCachedFragments();
        super.notifyDataSetChanged();
    }

    public void removeCachedFragments() {

        for(Fragment f : cachedFragments) {
            // Each fragment is removed in its own committed transaction.
            fm.beginTransaction().remove(f).commit();
        }

        cachedFragments.clear();
    }
}
