/*
 * Comment entry bar. A text watcher enables the post button only while the box has text. Focusing
 * the box logs an analytics event and, for a guest with no logged-in member id, opens the
 * guest-mode dialog. The post button hands the text to the listener registered through
 * setListener, which is optional.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.fragments.GuestModeDialogFragment;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLExperience;

public class ViewCommentsEditor extends RelativeLayout {
    @InjectView(R.id.edit_text_comment_body)
    EditText mEditTextCommentBody;

    @InjectView(R.id.button_comment_post)
    Button mButtonPostComment;

    private ViewCommentsEditorListener listener;

    /**
     * The host supplies this callback; this view calls only onPostComment, passing the non-empty
     * text present at the moment of the tap.
     */
    public interface ViewCommentsEditorListener {
        void onPostComment(String comment);
        HLExperience getExperience();
    }

    public ViewCommentsEditor(Context context) {
        super(context);
        init(context);
    }

    public ViewCommentsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewCommentsEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.view_comment_editor, this);
        ButterKnife.inject(this);

        // Fonts are applied after inject, because the fields are null until then.
        FontMan.setRegular(mEditTextCommentBody);
        FontMan.setLight(mButtonPostComment);

        prepareEditText();
    }

    private void prepareEditText() {
        mEditTextCommentBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text, even a single space, turns the button orange and enables it;
                // an empty box restores the gray, disabled state.
                if (editable.length() > 0) {
                    mButtonPostComment.setBackground(getResources().getDrawable(R.drawable.comment_button_post_orange));
                    mButtonPostComment.setTextColor(getResources().getColorStateList(R.color.comment_post_btn_text_active));
                    mButtonPostComment.setEnabled(true);
                } else {
                    mButtonPostComment.setBackground(getResources().getDrawable(R.drawable.comment_button_post_gray));
                    mButtonPostComment.setTextColor(getResources().getColor(R.color.cmc_text_dark_gray));
                    mButtonPostComment.setEnabled(false);
                }
            }
        });

        mEditTextCommentBody.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Fires on every focus gain, not once per comment, so moving focus away and
                    // back counts again.
                    Mixpanel.getInstance().track("Comment_Started");
                }

                // The guest check runs after the analytics call, and the dialog's login callback
                // is empty, so this view does nothing further once the guest logs in.
                if (hasFocus && UserProfileMan.getLoggedInMemberID() == null) {
                    GuestModeDialogFragment guestModeDialogFragment = GuestModeDialogFragment.instantiate(new GuestModeDialogFragment.OnLoggedInListener() {
                        @Override
                        public void OnLoggedIn() {

                        }
                    }, R.drawable.guest_comment, R.color.guest_profile, R.string.guest_info_comments);
                    guestModeDialogFragment.show(MainActivity.getInstance().getSupportFragmentManager(), null);

                }
            }
        });
    }

    @OnClick(R.id.button_comment_post)
    void buttonPostClicked() {
        // The raw text is used with no trimming, which matches the watcher's length rule.
        String commentStr = mEditTextCommentBody.getText().toString();
        if (commentStr.length() > 0) {
            if (listener != null) {
                // With no listener, the text is still cleared below but goes nowhere, and no
                // analytics event is sent.
                listener.onPostComment(commentStr);
                Mixpanel.getInstance().trackMixpanelEvent("ExpDetails", "Comments", "Posted");
            }
            // Clearing the box fires afterTextChanged with length 0, which turns the button gray
            // and disables it again.
            mEditTextCommentBody.setText("");
        }
    }

    public void setListener(ViewCommentsEditorListener listener) {
        this.listener = listener;
    }

    public EditText getCommentBox() {
        return mEditTextCommentBody;
    }

}
