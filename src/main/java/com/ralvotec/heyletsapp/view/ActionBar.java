package com.ralvotec.heyletsapp.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.interfaces.SearchEvent;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.util.Constants;
import com.ralvotec.heyletsapp.util.Util;

/**
 * Custom action bar built from a left, center and right panel inside mRoot; the center panel is
 * kept centered between the side panels, and a search field can be slid in over it.
 */
public class ActionBar extends RelativeLayout implements Constants {

    @InjectView(R.id.left_panel)
    LinearLayout mLeftPanel;

    @InjectView(R.id.center_panel)
    LinearLayout mCenterPanel;

    @InjectView(R.id.right_panel)
    LinearLayout mRightPanel;

    @InjectView(R.id.title)
    TextView mTitle;

    @InjectView(R.id.root)
    RelativeLayout mRoot;

    @InjectView(R.id.sub_title)
    TextView mSubTitle;

    @InjectView(R.id.separator)
    View mSeparator;

    /**
     * Non-null only while a search is shown; startSearch uses this to toggle between starting and
     * stopping.
     */
    private EditText mSearchField;
    private Context mContext;
    /**
     * Set while a custom view sits in the center panel, so setSubTitle(CharSequence) does not make
     * the sub-title visible over it.
     */
    private boolean mHasCustomView = false;
    private Drawable mClearIcon;
    private int mActionBarSize;
    /**
     * Kept in sync by both background setters because addIcon derives its pressed color from it;
     * changing the background later does not update icons already added.
     */
    private int mBackgroundColor;
    private SearchEvent mSearchEvent;
    private int margin;

    public ActionBar(Context context) {
        super(context);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflation and injection must come before FontMan and mRoot use, since the injected
        // fields are null until then.
        inflate(getContext(), R.layout.view_action_bar, this);
        ButterKnife.inject(this);
        FontMan.setLight(mTitle, mSubTitle);

        mContext = context;
        mActionBarSize = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        mBackgroundColor = getResources().getColor(R.color.action_bar_background_grey);
        margin = getResources().getDimensionPixelSize(R.dimen.action_bar_margin);

        // so clicks can't "go through" to the widgets under the action bar
        mRoot.setClickable(true);
        // Posted so it runs after the first layout, when the side panels have real widths; icons
        // or buttons added later do not re-run it.
        mRoot.post(new Runnable() {
            @Override
            public void run() {
                // Both margins use the wider side panel so the title stays centered, e.g. left
                // 96px, right 192px, action_bar_margin 16px gives 192 + 8 = 200px on each side.
                int margin = Math.max(mLeftPanel.getWidth(), mRightPanel.getWidth()) + ActionBar.this.margin / 2;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, 0, margin, 0);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mCenterPanel.setLayoutParams(params);
            }
        });
    }

    @Override
    public void setBackgroundResource(int colorId) {
        mBackgroundColor = getResources().getColor(colorId);
        mRoot.setBackgroundResource(colorId);
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        mRoot.setBackgroundColor(color);
    }

    /**
     * Sets the title of this action bar using the given string resource id.
     *
     * @param titleId
     */
    public void setTitle(int titleId) {
        setTitle(mContext.getResources().getString(titleId));
    }

    /**
     * Sets the title of this action bar using given string resource id and the
     * title style.
     *
     * @param titleId
     * @param style
     */
    public void setTitle(int titleId, int style) {
        setTitle(mContext.getResources().getString(titleId), style);
    }

    /**
     * Sets the title of this action bar using the string directly.
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        setTitle(title, 0);
    }

    /**
     * Sets the title of this action bar using the string directly and the title
     * style.
     *
     * @param title
     * @param style
     */
    public void setTitle(CharSequence title, int style) {
        mTitle.setText(title);
        // Style 0 is passed by setTitle(CharSequence), so that overload also applies appearance 0.
        mTitle.setTextAppearance(mContext, style);
    }

    /**
     * Sets the sub-title of this action bar.
     *
     * @param subTitleId e.g. R.string.subtitle
     */
    public void setSubTitle(int subTitleId) {
        mSubTitle.setText(subTitleId);
        mSubTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the sub-title of this action bar.
     *
     * @param subTitle e.g. "Subtitle"
     */
    public void setSubTitle(CharSequence subTitle) {
        mSubTitle.setText(subTitle);
        if (!mHasCustomView) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds an icon in the action bar.
     *
     * @param icon     DrawableResId e.g.: R.drawable.ic_plus
     * @param side     define the display side: LEFT or RIGHT
     * @param listener set the ClickListener
     */
    public void addIcon(int icon, SIDE side, OnClickListener listener) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Util.createPressedColor(mBackgroundColor)));
        // The empty state set matches every state, so it must come after the pressed state or the
        // pressed color would never show.
        states.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

        ImageView imageButton = new ImageView(mContext);
        imageButton.setImageResource(icon);
        imageButton.setBackground(states);
        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The resource id is stored as the tag so stopSearch can restore the original image after
        // the search swapped it.
        imageButton.setTag(icon);
        imageButton.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mActionBarSize, mActionBarSize);
        if (side == SIDE.LEFT) {
            mLeftPanel.addView(imageButton, params);
        } else if (side == SIDE.RIGHT) {
            mRightPanel.addView(imageButton, params);
        }
    }

    /**
     * Adds a button in the action bar.
     *
     * @param textId
     * @param side
     * @param listener
     */
    public TextView addButton(int textId, SIDE side, OnClickListener listener) {
        String text = getResources().getString(textId);
        return createTextView(text, side, listener, true);
    }

    /**
     * Adds a button in the action bar.
     *
     * @param text
     * @param side
     * @param listener
     */
    public TextView addButton(String text, SIDE side, OnClickListener listener) {
        return createTextView(text, side, listener, true);
    }

    /**
     * Adds a text button in the action bar.
     *
     * @param textId
     * @param side
     * @param listener
     */
    public void addText(int textId, SIDE side, OnClickListener listener) {
        String text = getResources().getString(textId);
        createTextView(text, side, listener, false);
    }

    /**
     * Adds a text button in the action bar.
     *
     * @param text
     * @param side
     * @param listener
     */
    public void addText(String text, SIDE side, OnClickListener listener) {
        createTextView(text, side, listener, false);
    }

    /**
     * hasClickListener only controls the button background and padding; the listener is set in
     * both cases, and the view is created but not attached if side matches neither LEFT nor RIGHT.
     */
    public TextView createTextView(String text, SIDE side, OnClickListener listener, boolean hasClickListener) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setOnClickListener(listener);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // The dimension is already in pixels, so the unit is PX to avoid scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_button_text_size));
        FontMan.setLight(textView);

        if (hasClickListener) {
            textView.setBackgroundResource(R.drawable.action_bar_button_background);
            textView.setPadding(getResources().getDimensionPixelSize(R.dimen.action_bar_button_padding), 0, getResources().getDimensionPixelSize(R.dimen.action_bar_button_padding), 0);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.action_bar_button_height));
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        if (side == SIDE.LEFT) {
            // The outer margin goes only on the screen-edge side of the text: left for the left
            // panel, right for the right panel.
            params.setMargins(margin, 0, 0, 0);
            mLeftPanel.addView(textView, params);
        } else if (side == SIDE.RIGHT) {
            params.setMargins(0, 0, margin, 0);
            mRightPanel.addView(textView, params);
        }

        return textView;
    }

    /**
     * Adds a custom view in the action bar.
     * <p/>
     * If a custom view is used it will be put on top instead of the two centered
     * texts.
     *
     * @param view
     */
    public void addCustomView(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.action_bar_title_bottom_space), 0, 0);
        mCenterPanel.addView(view, params);
        mSubTitle.setVisibility(GONE);
        mHasCustomView = true;
    }

    /**
     * Removes a custom view in the action bar.
     * <p/>
     * If a custom view is used it will be put on top instead of the two centered
     * texts.
     *
     * @param view
     */
    public void removeCustomView(View view) {
        mCenterPanel.removeView(view);
        // The sub-title is shown again only if it has text, so an unset sub-title stays hidden.
        if (!TextUtils.isEmpty(mSubTitle.getText().toString())) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mHasCustomView = false;
    }

    /**
     * Sets the visibility of the line under the action bar.
     *
     * @param visibility See {@link View#setVisibility}
     */
    public void setSeparatorVisibility(int visibility) {
        mSeparator.setVisibility(visibility);
    }

    /**
     * Starts the search using the given string resource id as hint.
     *
     * @param textId
     * @param searchType
     * @param searchEvent
     */
    public void startSearch(int textId, SEARCH_TYPE searchType, SearchEvent searchEvent) {
        String text = getResources().getString(textId);
        startSearch(text, searchType, searchEvent);
    }

    /**
     * Starts the search, or stops it if a search field is already shown.
     *
     * @param text
     * @param search_type
     * @param searchEvent
     */
    public void startSearch(String text, final SEARCH_TYPE search_type, SearchEvent searchEvent) {
        if (mSearchField != null) {
            stopSearch();
            return;
        }

        this.mSearchEvent = searchEvent;

        // hide panels depending on search_type
        if (search_type == SEARCH_TYPE.FULL_WIDTH) {
            mLeftPanel.setVisibility(View.INVISIBLE);
            mRightPanel.setVisibility(View.INVISIBLE);
        }
        // The center panel is hidden in both modes; in CENTER mode the side panels stay, with the
        // left one hidden later.
        mCenterPanel.setVisibility(View.INVISIBLE);

        // create Search Field
        mSearchField = new EditText(mContext);
        mSearchField.setBackgroundResource(R.drawable.edit_text_background_rounded);
        mSearchField.setGravity(Gravity.CENTER_VERTICAL);
        mSearchField.setPadding(margin, 0, margin, 0);
        mSearchField.setSingleLine(true);
        mSearchField.setMaxLines(1);
        mSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchField.setHint(text);
        mSearchField.setHintTextColor(Color.BLACK);
        FontMan.setLight(mSearchField);

        // width depending on search_type
        if (search_type == SEARCH_TYPE.FULL_WIDTH) {
            // Starts off-screen to the right so the animation below slides it in.
            mSearchField.setX(Util.getScreenWidth());
            // width = screen width minus four margins
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.getScreenWidth() - 4 * margin, getResources().getDimensionPixelSize(R.dimen.action_bar_search_field_height));
            params.addRule(CENTER_VERTICAL);
            mRoot.addView(mSearchField, params);
            // clear icon at the right end of the field
            mClearIcon = getResources().getDrawable(R.drawable.close);
            mClearIcon.setBounds(0, 0, mClearIcon.getIntrinsicWidth(), mClearIcon.getIntrinsicHeight());
            mSearchField.setCompoundDrawables(null, null, mClearIcon, null);
            mSearchField.setOnTouchListener(clearTouch);
        } else {
            // Starts just right of the center panel; its width is read from the current layout, so
            // this assumes the bar was already laid out.
            mSearchField.setX(mCenterPanel.getX() + mCenterPanel.getWidth());
            // width = centerPanel.getWidth
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCenterPanel.getWidth(), getResources().getDimensionPixelSize(R.dimen.action_bar_search_field_height));
            params.addRule(CENTER_VERTICAL);
            mRoot.addView(mSearchField, params);
            mLeftPanel.setVisibility(View.GONE);
            // addIcon puts plain image views in the panel, and addButton text views; only an icon
            // is swapped for the close image.
            if (mRightPanel.getChildAt(0) instanceof ImageView) {
                ((ImageView) mRightPanel.getChildAt(0)).setImageResource(R.drawable.search_button_close);
            }
        }

        // bring right panel in front of the search field
        // so the click on the close
        // icon can be triggered
        mRightPanel.bringToFront();

        // bring separator in front of the EditText so it gets not overlapped
        // when typing in CENTER type
        mSeparator.bringToFront();

        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager mgr = (InputMethodManager) MainApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
                    if (mSearchEvent != null) {
                        mSearchEvent.onSearchStart(mSearchField.getText().toString());
                    }
                    if (search_type == SEARCH_TYPE.FULL_WIDTH) {
                        // After a full-width search is submitted the field shrinks by the right
                        // panel width and gains a right margin of two action bar heights so the
                        // restored right panel is not covered.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.getScreenWidth() - 4 * margin - mRightPanel.getWidth(), getResources().getDimensionPixelSize(R.dimen.action_bar_search_field_height));
                        params.addRule(CENTER_VERTICAL);
                        params.rightMargin = (int)(getResources().getDimensionPixelSize(R.dimen.action_bar_height) * 2.0f);
                        mSearchField.setLayoutParams(params);
                        mRightPanel.setVisibility(View.VISIBLE);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // slide the search field in, then focus it and show the keyboard
        mSearchField.animate().x(search_type == SEARCH_TYPE.CENTER ? mCenterPanel.getX() + margin / 2 : margin * 2).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSearchField != null) {
                    mSearchField.requestFocus();
                    InputMethodManager imm = (InputMethodManager) MainApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchField, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Expects a search field to exist; called with none, mSearchField.getWindowToken() throws a
     * NullPointerException.
     */
    public void stopSearch() {
        if (mSearchEvent != null) {
            mSearchEvent.onSearchClear();
        }
        mLeftPanel.setVisibility(View.VISIBLE);
        mRightPanel.setVisibility(View.VISIBLE);
        mCenterPanel.setVisibility(View.VISIBLE);
        // Restores the icon swapped in CENTER mode from the tag that addIcon stored; a tag that is
        // not an Integer would fail the cast.
        if (mRightPanel.getChildCount() > 0 && mRightPanel.getChildAt(0) instanceof ImageView) {
            ((ImageView) mRightPanel.getChildAt(0)).setImageResource((Integer) mRightPanel.getChildAt(0).getTag());
        }
        InputMethodManager mgr = (InputMethodManager) MainApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
        mRoot.removeView(mSearchField);
        mSearchField = null;
    }

    public enum SIDE {LEFT, RIGHT;}

    public enum SEARCH_TYPE {FULL_WIDTH, CENTER;}

    /**
     * Treats a touch release within the clear icon's width from the right padding edge as a tap on
     * the icon, which clears the text and ends the search.
     */
    private final OnTouchListener clearTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText editor = (EditText) v;
            // Index 2 is the right compound drawable, which only the full-width search sets.
            if (editor.getCompoundDrawables()[2] != null) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() > editor.getWidth() - editor.getPaddingRight() - mClearIcon.getIntrinsicWidth()) {

                        editor.setText("");
                        stopSearch();
                    }
                }
            }
            // Returns false so the EditText still handles the touch, for focus and cursor
            // placement.
            return false;
        }
    };

    public LinearLayout getmLeftPanel() {
        return mLeftPanel;
    }
}
