/*
 * Hosts a stack of child fragments inside one tab's container_child view. The first pushed
 * fragment becomes the root and is added without a back-stack entry, either at once if this
 * fragment is attached or when its view is created. Each later push slides in from the right and
 * goes onto the child back stack. onBackPressed pops that stack and reports whether it did, so the
 * caller can fall back to its own handling when the tab is at its root.
 */
package com.ralvotec.heyletsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.ralvotec.heyletsapp.R;
import com.noveogroup.android.log.Log;

/**
* The fragment for TabBar level of navigation
* Performs nested fragment navigation (Push + Backwards Pop animation)
* Provides "onBackPressed" method to pop instead of exiting app
*/
public class TabContentFragment extends Fragment {

    /**
     * Holds the first pushed fragment. Nothing shown here resets it, so every later push goes down
     * the back-stack branch.
     */
    private Fragment mTopChildFragment = null;

    public void pushNestedFragment(Fragment fragment) {
        if (mTopChildFragment == null) {
            mTopChildFragment = fragment;
            if (isAdded()) {
                getChildFragmentManager().beginTransaction().add(R.id.container_child, mTopChildFragment).commit();
            }
        } else {
            if (this.isAdded()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                // addToBackStack lets onBackPressed undo this push. The four animations cover
                // enter and exit for both the push and the pop.
                transaction.add(R.id.container_child, fragment).addToBackStack(null).commit();
            } else {
                // While detached, a non-root push is only logged and the fragment is not kept.
                Log.e("Tab fragment is detached!");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout viewFragmentFrame = (FrameLayout) inflater.inflate(R.layout.fragment_tab_content, container, false);
        ButterKnife.inject(this, viewFragmentFrame);
        // Add the initial top child fragment.
        if (mTopChildFragment != null) {
            getChildFragmentManager().beginTransaction().add(R.id.container_child, mTopChildFragment).commit();
        }
        return viewFragmentFrame;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public boolean onBackPressed() {
        // Only pushes after the root count here; the root was added without addToBackStack, so the
        // count is zero at the root.
        int count = getChildFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            getChildFragmentManager().popBackStack();
            return true; // we consumed the press
        } else {
            return false;
        }
    }



}
