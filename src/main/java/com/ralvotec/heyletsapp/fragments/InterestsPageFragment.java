/*
 * Builds one page of the interest picker in code: a 3×3 grid of SwitchButtons for the nine
 * interests of one style, or an empty FrameLayout when the style is negative. Interests are
 * numbered globally, style s owning indexes 9s to 9s+8, and the static helpers map such an index
 * to its style's name, colour, image and caption from InterestsMan's categories.
 * InterestsListFragment uses the same helpers, so both screens number interests the same way.
 */
package com.ralvotec.heyletsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.InterestsMan;
import com.ralvotec.heyletsapp.view.SwitchButton;

/** One interests page: the nine SwitchButtons of one style, or an empty page for the centre (-1). */
public class InterestsPageFragment extends Fragment {

    /**
     * Fixes the global numbering: index / 9 is the style and index % 9 the position inside it.
     */
    static final int INTERESTS_PER_STYLE = 9;

    /** Style images in wheel order, as CarouselLayout uses them. */
    static final int[] STYLE_IMAGES = {R.drawable.interest_elegant, R.drawable.interest_styling,
            R.drawable.interest_classic, R.drawable.interest_hip, R.drawable.interest_edgy};

    /**
     * Negative for the empty centre page of the pager.
     */
    private int mStyle;

    public static InterestsPageFragment instantiate(int style) {
        InterestsPageFragment fragment = new InterestsPageFragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStyle = getArguments().getInt("style");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mStyle < 0) {
            return new FrameLayout(getActivity());
        }
        // Passes the style's first index because styleName divides by nine to find the style.
        int color = InterestsMan.getInstance().getColorForCategory(styleName(mStyle * INTERESTS_PER_STYLE));

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(getActivity());
            for (int col = 0; col < 3; col++) {
                // Example: style 2, row 1, column 0 gives 18 + 3 + 0 = 21.
                int index = mStyle * INTERESTS_PER_STYLE + row * 3 + col;
                SwitchButton button = new SwitchButton(getActivity());
                button.getImage().setImageResource(interestImage(index));
                button.getCaption().setText(interestName(index));
                button.setCategoryColor(color);
                button.setIndex(index);
                // Width 0 with weight 1 gives the three buttons in a row equal widths; the rows
                // share the height the same way.
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return root;
    }

    /**
     * The name of one interest: the optional "interests" list of its style in wheel_config.json,
     * else the style name and its number.
     */
    static String interestName(int index) {
        // Example: index 21 reads style 2, entry 21 % 9 = 3, and without a name list the caption
        // is the style name followed by 4.
        JsonNode style = InterestsMan.getInstance().getCategories().get(index / INTERESTS_PER_STYLE);
        JsonNode names = style.get("interests");
        // has checks that the array has that position, so a name list shorter than nine falls back
        // for the missing ones.
        if (names != null && names.has(index % INTERESTS_PER_STYLE)) {
            return names.get(index % INTERESTS_PER_STYLE).asText();
        }
        return style.get("name").asText() + " " + (index % INTERESTS_PER_STYLE + 1);
    }

    static int interestImage(int index) {
        // The modulo wraps when there are more styles than the five images; style 5 uses the first
        // image again.
        return STYLE_IMAGES[(index / INTERESTS_PER_STYLE) % STYLE_IMAGES.length];
    }

    static String styleName(int index) {
        // Any index of a style gives that style's "name" field.
        return InterestsMan.getInstance().getCategories().get(index / INTERESTS_PER_STYLE).get("name").asText();
    }
}
