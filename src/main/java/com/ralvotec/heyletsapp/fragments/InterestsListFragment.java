/*
 * Lists the interests marked selected in a member's interests string; on another member's profile
 * it keeps only those also selected by the logged-in member. Each string is parsed by dropping its
 * first and last characters and splitting on commas, and position i is the global interest index,
 * mapped to colour, icon and name through InterestsPageFragment's helpers. The list is built once
 * in onCreateView and handed to an InterestsListAdapter.
 */
package com.ralvotec.heyletsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.InterestsListAdapter;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.view.ActionBar;

import java.util.ArrayList;
import java.util.List;

/** A member's interests, or on another member's profile those shared with the logged-in member. */
public class InterestsListFragment extends Fragment {

    /**
     * Display data for one row: the style colour, the image resource id and the interest name.
     */
    public static class SelectedInterests {
        public int color;
        public int icon;
        public String name;
    }

    private HLMember mMember;

    public static InterestsListFragment instantiate(HLMember member) {
        InterestsListFragment fragment = new InterestsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("member", member);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMember = getArguments().getParcelable("member");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_interests_list, container, false);
        // Decides both the title and whether the list is narrowed to interests shared with the
        // logged-in member.
        boolean ownProfile = mMember.getMemberid().equals(UserProfileMan.getLoggedInMemberID());

        ActionBar actionBar = (ActionBar) root.findViewById(R.id.action_bar);
        actionBar.setTitle(ownProfile ? R.string.profile_interests : R.string.profile_common_interests, R.style.ActionBarTitleLargeOrange);
        actionBar.addIcon(R.drawable.nav_back_button, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().onBackPressed();
            }
        });

        RecyclerView list = (RecyclerView) root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        InterestsListAdapter adapter = new InterestsListAdapter();
        list.setAdapter(adapter);
        adapter.setSelectedInterestsList(selectedInterests(ownProfile));
        return root;
    }

    /** Interest strings look like "[1,-1,...]"; 1 marks a selected interest. */
    private List<SelectedInterests> selectedInterests(boolean ownProfile) {
        String[] member = split(mMember.getInterests());
        // On the own profile both arrays are the same, so the intersection keeps every interest
        // the member selected.
        String[] own = ownProfile ? member : split(UserProfileMan.getInstance().getLoggedInUser().getInterests());
        List<SelectedInterests> result = new ArrayList<>();
        // Stops at the shorter array. Example: member "[1,-1,1]" and own "[1,1,-1]" keep only
        // index 0.
        for (int i = 0; i < member.length && i < own.length; i++) {
            // Only the exact text 1 counts as selected; -1 or any other entry is skipped.
            if (member[i].equals("1") && own[i].equals("1")) {
                SelectedInterests interest = new SelectedInterests();
                interest.color = InterestsMan.getInstance().getColorForCategory(InterestsPageFragment.styleName(i));
                interest.icon = InterestsPageFragment.interestImage(i);
                interest.name = InterestsPageFragment.interestName(i);
                result.add(interest);
            }
        }
        return result;
    }

    private static String[] split(String interests) {
        // Example: "[1,-1,1]" becomes "1,-1,1" and then {"1", "-1", "1"}.
        return interests.substring(1, interests.length() - 1).split(",");
    }
}
