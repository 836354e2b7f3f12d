/*
 * Lists the comments of one experience from the local database and binds each one to a row.
 * fillCommentsArrayFromDB loads them ordered by creation time; it runs in the constructor and on
 * every notifyDataSetChanged, so a change written to the database shows after a notify. Each
 * ViewHolder shows the body, author, date and a retry button for failed posts, fetches a missing
 * author from the server, and offers delete for the user's own comments or report for others
 * through a dialog. Network callbacks write their results to the database and then notify, which
 * reloads the list.
 */
package com.ralvotec.heyletsapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.fragments.ProfileFragment;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.ralvotec.heyletsapp.managers.MessageMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLComment;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.CommentManager;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.DateHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.noveogroup.android.log.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ExperienceCommentsAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to build the action dialogs.
     */
    Context mContext;
    private LayoutInflater layoutInflater = null;

    /**
     * Member ids with a fetch under way, so that rebinding rows while a request is pending does
     * not start another one for the same author. An id leaves the set only when its fetch
     * succeeds, so after a failed fetch later binds do not try that id again.
     */
    private HashSet<Long> memberIdsBeingFetched = new HashSet<>();

    /**
     * The experience must be non-null, because its id is read at once to load the comments.
     */
    public ExperienceCommentsAdapter(HLExperience experience, Context context) {
        mExperience = experience;
        mContext = context;

        fillCommentsArrayFromDB();
    }

    /**
     * The inflater is created from the stored context on first use and reused afterwards.
     */
    private LayoutInflater getInflater() {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(mContext);
        }
        return layoutInflater;
    }

    @Override
    public int getCount() {

        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the comments' own ids, unlike a fixed value.
        return mComments.get(position).getCommentId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getInflater().inflate(R.layout.fragment_experience_comment_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.update(position);
        return convertView;
    }

    /**
     * Starts empty and is replaced, not changed in place, by each reload; a query that returns
     * null keeps the previous list.
     */
    private ArrayList<HLComment> mComments = new ArrayList<>();
    private HLExperience mExperience;

    @Override
    public void notifyDataSetChanged() {

        // Reloading before the base notify makes every refresh, including those from network
        // callbacks, redraw from the database, so changes must be stored there first.
        fillCommentsArrayFromDB();
        super.notifyDataSetChanged();
    }

    private void fillCommentsArrayFromDB()
    {
        Dao<HLComment, Integer> dao;
        try {
            dao = DatabaseManager.getCommentDao();
            QueryBuilder<HLComment, Integer> qb = dao.queryBuilder();
            // Filters by this experience's id and sorts by created ascending, so the oldest
            // comment is row 0.
            qb.where().eq("experienceId", mExperience.getId());
            qb.orderBy("created", true);
            List<HLComment> queryResultComments = qb.query();
            if (queryResultComments != null) {
                mComments = new ArrayList<>(queryResultComments);
            }

        } catch (SQLException e) {
            // A database error empties the list instead of keeping the rows from an earlier load.
            mComments = new ArrayList<>();
            Log.e(e);
        }
    }

    public class ViewHolder {

        @InjectView(R.id.imageViewCommenter) RoundedImageView imageViewCommenter;
        @InjectView(R.id.textViewCommentBody) TextView textViewCommentBody;
        @InjectView(R.id.textViewCommenterName) TextView textViewCommenterName;
        @InjectView(R.id.textViewCommentDate) TextView textViewCommentDate;
        @InjectView(R.id.buttonRetry) Button buttonRetryCommentPosting;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);

            // Fonts are set once per holder, because holders are reused across rows.
            FontMan.setRegular(textViewCommentBody, textViewCommentDate, textViewCommenterName);
            FontMan.setBold(buttonRetryCommentPosting);
        }

        /**
         * Reassigned on every update, so the click handlers act on the comment of the row's
         * current position.
         */
        HLComment mComment = null;

        @OnClick(R.id.buttonRetry)
        public void onRetryClick(View v) {
            // Reposts the same comment and then reloads, whether the post succeeds or not, because
            // the callback ignores both the response and the error.
            CommentManager.postComment(mComment, new NetworkMan.CompletionCallback() {
                @Override
                public void onResponse(Object response, Throwable e) {
                    ExperienceCommentsAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @OnClick(R.id.buttonCommentAction)
        public void onActionsClick(View v) {
            // Index 0 of each array is the action and index 1 is Cancel, which is why only case 0
            // does anything below.
            CharSequence[] deleteActions = {"Delete", "Cancel"};
            CharSequence[] reportActions = {"Report", "Cancel"};

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            HLMember loggedInUser = UserProfileMan.getInstance().getLoggedInUser();

            // A comment with no member id, or one written by the logged-in user, can be deleted;
            // anyone else's, and any a guest sees, can only be reported.
            if (mComment.getMemberId() == null || (loggedInUser != null && mComment.getMemberId().equals(loggedInUser.getMemberid()))) {
                dialogBuilder.setItems(deleteActions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                // Delete on local DB, not posted
                                if (mComment.getPosted() == null) {
                                    try {
                                        DatabaseManager.getCommentDao().delete(mComment);
                                    } catch (SQLException e) {
                                        Log.e(e);
                                    }
                                    ExperienceCommentsAdapter.this.notifyDataSetChanged();
                                    // Leaving the switch here means a comment that was never
                                    // posted is not sent to the server.
                                    break;
                                }

                                // Send delete command to server
                                final HLComment comment = mComment;
                                // The comment is captured first because the holder may be rebound
                                // to another row before the response arrives. The local row is
                                // removed only after the server accepts the delete, and an error
                                // is shown as a message with an empty title.
                                CommentManager.deleteComment(comment.getCommentId(), new NetworkMan.CompletionCallback() {
                                    @Override
                                    public void onResponse(Object response, Throwable e) {
                                        if (e != null) {
                                            MessageMan.getInstance().showMessage("", e.getLocalizedMessage());
                                        } else {
                                            // A database failure here is only logged, and the list
                                            // still reloads.
                                            try {
                                                DatabaseManager.getCommentDao().delete(comment);
                                            } catch (SQLException dbException) {
                                                Log.e(dbException);
                                            }
                                            ExperienceCommentsAdapter.this.notifyDataSetChanged();
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                dialogBuilder.setItems(reportActions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                // Report
                                CommentManager.reportComment(mComment.getCommentId(),
                                        new NetworkMan.CompletionCallback() {
                                            @Override
                                            public void onResponse(Object response, Throwable e) {
                                                // Only failures reach the user; a successful report
                                                // changes nothing locally.
                                                if (e != null) {
                                                    MessageMan.getInstance().showMessage("", e.getLocalizedMessage());
                                                }
                                            }
                                        });
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            dialogBuilder.show();
        }

        /**
         * Binds the comment at index and, depending on whether its member is loaded, either shows
         * the author or starts a fetch for the author.
         */
        public void update(int index) {
            mComment = mComments.get(index);
            // Fields with null values show empty, and the name and picture are cleared while the
            // member is missing, so a recycled row never keeps the previous comment's.
            textViewCommentBody.setText(mComment.getBody());
            textViewCommenterName.setText(null);
            imageViewCommenter.setImageResource(R.drawable.no_profile_picture);
            if (mComment.getMember() != null) {
                if (mComment.getMember().getName() != null) {
                    textViewCommenterName.setText(mComment.getMember().getName());
                }
                if (mComment.getMember().getImgId() != null) {
                    ImageMan.displayImage(mComment.getMember().getImgId(), ImageMan.ImageSize.LARGE, imageViewCommenter, R.drawable.no_profile_picture);
                }
                // The listener is set only while a member is loaded; otherwise a recycled row
                // keeps its earlier listener. The click re-reads mComment and does nothing when
                // that comment has no member.
                imageViewCommenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Comments", "ProfilePressed");
                            if (mComment.getMember() != null) {
                                MainActivity.getInstance().pushFragmentInsideTab(ProfileFragment.newProfileFragment(mComment.getMember()));
                            }
                        } catch (Exception e) {
                            Log.e(e);
                        }
                    }
                });
            } else if (!memberIdsBeingFetched.contains(mComment.getMemberId())) {
                final HLComment comment = mComment;
                // The callback updates the comment captured here, saves it, refreshes the member
                // from its table and then notifies, so the reload from the database redraws every
                // row.
                MemberMan.fetchMemberInfoForID(comment.getMemberId(), true, new NetworkMan.CompletionCallback() {
                    @Override
                    public void onResponse(Object response, Throwable e) {
                        if (e == null) {
                            // Stores the member on the comment the fetch was started for, even if
                            // the row has been rebound since.
                            memberIdsBeingFetched.remove(comment.getMemberId());
                            HLMember member = (HLMember) response;
                            try {
                                comment.setMember(member);
                                DatabaseManager.getCommentDao().update(comment);
                                DatabaseManager.getMemberDao().refresh(member);
                                ExperienceCommentsAdapter.this.notifyDataSetChanged();
                            } catch (SQLException e1) {
                                Log.e(e1);
                            }
                        } else {
                            Log.e(e);
                        }
                    }
                });
                // Marks the id so that later binds of rows by the same author skip the fetch while
                // this one is pending.
                memberIdsBeingFetched.add(mComment.getMemberId());
            }

            if (mComment.getCreated() != null) {
                String date = DateHelper.formatExperienceDate(mComment.getCreated(), false);
                textViewCommentDate.setText(date);
            }

            // Show/hide retry button for failed posts
            if (mComment.getFailed() != null) {
                buttonRetryCommentPosting.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space in the layout, so the row height does not
                // change with the retry state.
                buttonRetryCommentPosting.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only replaces the experience; its comments are loaded on the next notifyDataSetChanged.
     */
    public void setExperience(HLExperience experience) {
        mExperience = experience;
    }
}
