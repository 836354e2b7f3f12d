/*
 * Shows one experience with a header above a list of its comments and an editor for writing new
 * ones. createInstance stores the experience in the arguments, onCreate reads it back, and
 * onCreateView builds the header, the comments adapter and the editor, then starts a comment
 * fetch. When the header swipes to another experience, the adapter is switched to it and its
 * comments are fetched. Each fetch and each post redraws the adapter when the network call
 * answers. The header also receives the fragment's resume, pause, low-memory and destroy calls,
 * including for its map view.
 */
package com.ralvotec.heyletsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.ExperienceCommentsAdapter;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.remote.CommentManager;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.view.ExperienceDetailsHeaderView;
import com.ralvotec.heyletsapp.view.LockableListView;
import com.ralvotec.heyletsapp.view.ViewCommentsEditor;

/**
 * Experience details: the place header with its experiences, then the comments and the comment editor.
 */
public class ExperienceDetailsFragment extends Fragment implements ViewCommentsEditor.ViewCommentsEditorListener, ExperienceDetailsHeaderView.ExperienceSwipeListener {

    /**
     * The experience being shown. It is replaced when the header swipes, so later fetches and
     * posts use the new id.
     */
    private HLExperience mExperience;
    private ExperienceDetailsHeaderView mHeaderView;
    private ExperienceCommentsAdapter mCommentsAdapter;

    /**
     * Create the fragment through this method: onCreate reads the experience from these arguments
     * and does not check for them being absent.
     */
    public static ExperienceDetailsFragment createInstance(HLExperience experience) {
        ExperienceDetailsFragment fragment = new ExperienceDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ExperienceDetailsHeaderView.EXP_KEY, experience);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExperience = (HLExperience) getArguments().getSerializable(ExperienceDetailsHeaderView.EXP_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_experience_details, container, false);
        LockableListView listView = (LockableListView) root.findViewById(R.id.comments_list);
        ViewCommentsEditor commentsEditor = (ViewCommentsEditor) root.findViewById(R.id.comments_editor);

        mHeaderView = new ExperienceDetailsHeaderView(getActivity(), mExperience, listView, commentsEditor);
        mHeaderView.setExperienceSwipeListener(this);
        // Added as a non-selectable header (no data, isSelectable false), so the header scrolls
        // with the comments and taps on it are not list clicks.
        listView.addHeaderView(mHeaderView, null, false);
        mCommentsAdapter = new ExperienceCommentsAdapter(mExperience, getActivity());
        listView.setAdapter(mCommentsAdapter);
        commentsEditor.setListener(this);

        fetchComments();
        return root;
    }

    private void fetchComments() {
        CommentManager.fetchCommentsForExperience(mExperience.getId(), null, null, new NetworkMan.CompletionCallback() {
            @Override
            public void onResponse(Object responseInfo, Throwable error) {
                // The response can arrive after onDestroyView has cleared the adapter; the null
                // check keeps a late answer from touching a destroyed view.
                if (mCommentsAdapter != null) {
                    mCommentsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onWillSwitchToNewExperience(HLExperience experience) {
        // The header calls this before it shows the new experience. The adapter is pointed at it
        // and redrawn at once, then the new experience's comments are fetched.
        mExperience = experience;
        mCommentsAdapter.setExperience(experience);
        mCommentsAdapter.notifyDataSetChanged();
        fetchComments();
    }

    @Override
    public void onPostComment(String comment) {
        CommentManager.commentOnExperience(mExperience.getId(), comment, new NetworkMan.CompletionCallback() {
            @Override
            public void onResponse(Object responseInfo, Throwable error) {
                // Same late-response guard as in fetchComments.
                if (mCommentsAdapter != null) {
                    mCommentsAdapter.notifyDataSetChanged();
                }
            }
        });
        // the new comment is already stored locally, waiting to be posted
        mCommentsAdapter.notifyDataSetChanged();
    }

    @Override
    public HLExperience getExperience() {
        return mExperience;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is forwarded after super.onResume and pause before super.onPause, so the header's
        // work runs inside the fragment's active period.
        mHeaderView.onFragmentResume();
    }

    @Override
    public void onPause() {
        mHeaderView.onFragmentPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // onLowMemory can come when no view exists, hence the null check.
        if (mHeaderView != null) {
            mHeaderView.getMapView().onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        // The header and its map are torn down first. The fields are then cleared, so network
        // callbacks still pending see a null adapter.
        mHeaderView.onDestroySuperView();
        mHeaderView.getMapView().onDestroy();
        mHeaderView = null;
        mCommentsAdapter = null;
        super.onDestroyView();
    }
}
