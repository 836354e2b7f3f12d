/*
 * Supplies the rows of the activity feed to a list from a FeedMan, which provides the count, the
 * items and the icon images. getView reuses the ViewHolder a recycled view carries; otherwise it
 * inflates the item layout and attaches a new holder, then binds the row through update. update
 * stores the row position on the icon view. The icon click handler reads that position back, finds
 * the item and opens its member's profile in the current tab.
 */
package com.ralvotec.heyletsapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.ProfileFragment;
import com.ralvotec.heyletsapp.managers.FeedMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLFeed;
import com.ralvotec.heyletsapp.util.DateHelper;
import com.makeramen.roundedimageview.RoundedImageView;

public class FeedListAdapter extends BaseAdapter {

    private FeedMan mFeedManager;
    private LayoutInflater layoutInflater = null;

    public FeedListAdapter(FeedMan feedManager) {
        // The inflater comes from the application context, so the constructor needs no caller
        // context.
        layoutInflater = LayoutInflater.from(MainApplication.getContext());
        mFeedManager = feedManager;
    }

    @Override
    public int getCount() {
        return mFeedManager.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mFeedManager.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;
        try {
            ViewHolder holder;
            if (convertView != null && convertView.getTag() != null) {
                // A recycled row carries the ViewHolder set as its tag when it was inflated below;
                // a blank placeholder from a failed row has none and is replaced.
                holder = (ViewHolder) convertView.getTag();
            } else {
                resultView = layoutInflater.inflate(R.layout.fragment_activity_feed_item, parent, false);
                holder = new ViewHolder(resultView);
                resultView.setTag(holder);
                convertView = resultView;
            }
            holder.update(position);
        } catch (Exception e) {
            // Any failure while inflating or binding yields an empty, untagged view for that row
            // instead of propagating.
            return new View(MainApplication.getContext());
        }
        return convertView;
    }

    public class ViewHolder {

        @InjectView(R.id.icon) RoundedImageView mIcon;
        @InjectView(R.id.message) TextView mMessage;
        @InjectView(R.id.date) TextView mDate;

        @OnClick(R.id.icon)
        void openProfile(View view) {
            // The tag is the row position that update stored, so after recycling the lookup
            // follows the row the icon currently shows.
            HLFeed feedItem = mFeedManager.getItem((Integer)view.getTag());
            if (feedItem != null && feedItem.getMember() != null) {
                MainActivity.getInstance().pushFragmentInsideTab(ProfileFragment.newProfileFragment(feedItem.getMember()));
                Mixpanel.getInstance().trackMixpanelEvent("ActivityFeed", "Cell", "activityCellProfileSelected");
            }
        }

        ViewHolder(View view) {
            ButterKnife.inject(this, view);

            FontMan.setRealRegular(mMessage);
            FontMan.setLight(mDate);
        }

        void update(int position) {
            HLFeed feedItem = mFeedManager.getItem(position);
            mFeedManager.setImage(feedItem, mIcon);
            mIcon.setTag(position);

            mMessage.setText(feedItem.getMessage());

            String date = DateHelper.formatExperienceDate(feedItem.getCreated(), false);
            // The else branch restores visibility because a recycled row may have been hidden for
            // an earlier item with no date.
            if (date.isEmpty()) {
                mDate.setVisibility(View.GONE);
            }else {
                mDate.setText(date);
                mDate.setVisibility(View.VISIBLE);
            }
        }
    }
    
}
