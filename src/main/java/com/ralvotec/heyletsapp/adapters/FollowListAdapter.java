/*
 * Shows a RecyclerView list of the members held by a FollowMan, each row with a picture, a full
 * name and a follow toggle. Every row reads its member from the manager by position and keeps that
 * position in view tags, which the click handlers read back to find the member. Tapping the follow
 * icon needs a logged-in user; otherwise a guest dialog runs the change after login. The change
 * updates the local relationship, posts RefreshProfilePage and then goes to the server. Tapping a
 * row opens that member's profile and blocks further profile taps on all rows for one second.
 */
package com.ralvotec.heyletsapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.events.RefreshProfilePage;
import com.ralvotec.heyletsapp.fragments.GuestModeDialogFragment;
import com.ralvotec.heyletsapp.fragments.ProfileFragment;
import com.ralvotec.heyletsapp.managers.FollowMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.managers.LocalRelationshipMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.makeramen.roundedimageview.RoundedImageView;

public class FollowListAdapter extends RecyclerView.Adapter<FollowListAdapter.FollowListItemViewHolder> {
    private FollowMan mManager;
    /**
     * Shared by every row of this adapter: it is false during the one-second pause after a profile
     * opens, and each bind copies it into the row root's enabled state.
     */
    private boolean mCanOpenProfilePage = true;

    public FollowListAdapter(FollowMan manager) {
        mManager = manager;
    }

    @Override
    public FollowListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_follow_list_item, parent, false);
        return new FollowListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FollowListItemViewHolder holder, int position) {
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        // Rows are fetched from the same manager by position, so its count and its items must
        // agree.
        return mManager.getCount();
    }

    public class FollowListItemViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.root)
        RelativeLayout mLayoutRoot;

        @InjectView(R.id.member_profile)
        RoundedImageView mImageViewProfile;

        @InjectView(R.id.name)
        TextView mTextViewName;

        @InjectView(R.id.follow)
        ImageView mImageViewFollow;

        public FollowListItemViewHolder(View v) {
            super(v);

            // Injection must come first, because the views are null until it runs.
            ButterKnife.inject(this, v);
            FontMan.setRealRegular(mTextViewName);
        }

        public void update(final int position){
            HLMember member = mManager.getItem(position);

            // Members without a positive id get the placeholder picture and no image load.
            if(member.getMemberid() > 0) {
                ImageMan.displayImage(member.getImgId(), ImageMan.ImageSize.LARGE, mImageViewProfile, R.drawable.no_profile_picture);
            } else {
                mImageViewProfile.setImageResource(R.drawable.no_profile_picture);
            }

            // Rows are recycled, so the position tag is rewritten on every bind; openProfile reads
            // it under this key, while the follow icon uses its plain tag.
            mLayoutRoot.setTag(R.id.FollowItemRootTagKey, position);
            mLayoutRoot.setEnabled(mCanOpenProfilePage);

            int interestKey = InterestsMan.getInstance().getColorKeyByInterestString(member.getInterests());
            mImageViewProfile.setBorderColor(interestKey);

            // Joins name and surname with a space and drops each empty part: "Ana" and "Ruiz" give
            // "Ana Ruiz", and "Ana" with a null surname gives "Ana".
            mTextViewName.setText(
                (TextUtils.isEmpty(member.getName()) ? "" : member.getName()) +
                (TextUtils.isEmpty(member.getSurname()) ? "" : " " + member.getSurname())
            );

            mImageViewFollow.setTag(position);
            // Selected means the current user follows this member; setFollowStatus flips from this
            // state.
            mImageViewFollow.setSelected(LocalRelationshipMan.getInstance().isCurrentUserFollowingMember(member));
        }

        @OnClick(R.id.follow)
        void changeFollow(final View view){
            // A guest gets the login dialog, and for a guest setFollowStatus is reached only
            // through its OnLoggedIn callback.
            if(!UserProfileMan.getInstance().isUserLoggedIn()) {
                GuestModeDialogFragment loginDialog = GuestModeDialogFragment.instantiate(new GuestModeDialogFragment.OnLoggedInListener() {
                    @Override
                    public void OnLoggedIn() {
                        setFollowStatus(view);
                    }
                }, R.drawable.guest_follow, R.color.guest_follow, R.string.guest_follow);

                loginDialog.show(MainActivity.getInstance().getSupportFragmentManager(), null);
            } else {
                setFollowStatus(view);
            }
        }

        private void setFollowStatus(View view) {
            final HLMember member = mManager.getItem((Integer) view.getTag());
            // The icon is not changed here, only in the server callback, so until then it shows
            // the pre-tap state and a second tap picks the same direction.
            final boolean followed = !mImageViewFollow.isSelected();

            if(followed){
                // The local relationship changes before the server answers, so the refresh posted
                // below already shows the new state.
                LocalRelationshipMan.getInstance().makeMemberFollowAnotherMember(UserProfileMan.getInstance().getLoggedInUser(), member);
            } else {
                LocalRelationshipMan.getInstance().makeMemberUnfollowAnotherMember(UserProfileMan.getInstance().getLoggedInUser(), member);
            }

            MainApplication.getBus().post(new RefreshProfilePage(UserProfileMan.getInstance().getLoggedInUser()));

            MemberMan.updateFollowMember(member, followed, new NetworkMan.CompletionCallback() {
                @Override
                public void onResponse(Object response, Throwable e) {
                    // On success the icon shows the new state; on any error MemberMan has undone the
                    // local relationship, and the profile page and the icon go back to the state
                    // before the tap. A row rebound to another member since keeps its own icon.
                    if (e != null) {
                        MainApplication.getBus().post(new RefreshProfilePage(UserProfileMan.getInstance().getLoggedInUser()));
                    }
                    if (member.getMemberid().equals(mManager.getItem((Integer) mImageViewFollow.getTag()).getMemberid())) {
                        mImageViewFollow.setSelected(e == null ? followed : (!followed));
                    }
                }
            });
        }

        @OnClick(R.id.root)
        void openProfile(final View view) {
            // While the flag is false, taps are ignored; notifyDataSetChanged rebinds every row so
            // update disables each root.
            if(mCanOpenProfilePage) {
                mCanOpenProfilePage = false;
                notifyDataSetChanged();

                HLMember member = mManager.getItem((Integer) view.getTag(R.id.FollowItemRootTagKey));
                ProfileFragment fragment = ProfileFragment.newProfileFragment(member);
                MainActivity.getInstance().pushFragmentInsideTab(fragment);

                // After 1000 ms the flag is restored and the rows are rebound to enable them
                // again; postDelayed runs this on the UI thread.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCanOpenProfilePage = true;
                        notifyDataSetChanged();
                    }
                }, 1000);
            }
        }
    }
}
