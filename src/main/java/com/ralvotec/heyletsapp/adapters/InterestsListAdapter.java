/*
 * Lists the entries of a list of InterestsListFragment.SelectedInterests, one row per entry with a
 * colored icon and a name. setSelectedInterestsList replaces the list as a whole, and each bind
 * reads its row by position.
 */
package com.ralvotec.heyletsapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.InterestsListFragment;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class InterestsListAdapter extends RecyclerView.Adapter<InterestsListAdapter.InterestsListItemViewHolder> {

    /**
     * Starts empty, so the adapter shows no rows before a list is set.
     */
    List<InterestsListFragment.SelectedInterests> mSelectedInterestsList = new ArrayList<>();

    public void setSelectedInterestsList(List<InterestsListFragment.SelectedInterests> list){
        // The caller's list is kept, not copied, so later edits to it need another notify to reach
        // the screen.
        mSelectedInterestsList = list;
        notifyDataSetChanged();
    }

    @Override
    public InterestsListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_interests_list_item, parent, false);
        return new InterestsListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(InterestsListItemViewHolder holder, int position) {
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        return mSelectedInterestsList.size();
    }

    public class InterestsListItemViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.icon)
        RoundedImageView mIcon;

        @InjectView(R.id.name)
        TextView mName;


        public InterestsListItemViewHolder(View v) {
            super(v);

            ButterKnife.inject(this, v);
            // The font is set once per holder, not on each bind, since the view is reused.
            FontMan.setLight(mName);
        }

        public void update(int position){
            InterestsListFragment.SelectedInterests selectedInterests = mSelectedInterestsList.get(position);

            // The interest's color fills the background, which shows while Picasso loads the icon
            // asynchronously and behind any transparent parts.
            mIcon.setBackgroundColor(selectedInterests.color);

            Picasso.with(MainApplication.getContext()).load(selectedInterests.icon).into(mIcon);

            mName.setText(selectedInterests.name);
        }
    }
}
