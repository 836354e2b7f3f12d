/*
 * Maps named app colors to color integers through a lazily created shared instance. Callers get
 * the instance from getInstance and pass a COLOR_MAN_COLORS key to getColorByKey. That method
 * picks a color resource id in a switch and resolves it against the application context's
 * resources on every call. No colors are cached, so each result comes from the current resources.
 */
package com.ralvotec.heyletsapp.managers;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;

/**
 * Maintains all the colors used by the app.
 */
public class ColorMan {

    private static final String TAG = ColorMan.class.getSimpleName();
    /**
     * Stays null until the first getInstance call creates the shared instance.
     */
    private static ColorMan instance = null;

    public static ColorMan getInstance() {
        // The outer check skips locking once the instance exists. The inner check, under the class
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ColorMan.class) {
                if (instance == null) {
                    instance = new ColorMan();
                }
            }
        }

        return instance;
    }

    /**
     * Package-private, so only code in the managers package can call it; CategoryColorMan uses it
     * to build its five-color style palette. MainApplication's context must be available, because
     * the final lookup goes through it.
     */
    int getColorByKey(COLOR_MAN_COLORS key) {
        // Holds a resource id, not a color; it becomes a color only at the return.
        int value = 0;
        // Each style key has a separate secondary key, and each maps to its own resource.
        switch (key) {
            case CMC_STYLE_CLASSIC:
                value = R.color.cmc_style_classic;
                break;

            case CMC_STYLE_CLASSIC_SECONDARY:
                value = R.color.cmc_style_classic_secondary;
                break;

            case CMC_STYLE_EDGY:
                value = R.color.cmc_style_edgy;
                break;

            case CMC_STYLE_EDGY_SECONDARY:
                value = R.color.cmc_style_edgy_secondary;
                break;

            case CMC_STYLE_ELEGANT:
                value = R.color.cmc_style_elegant;
                break;

            case CMC_STYLE_ELEGANT_SECONDARY:
                value = R.color.cmc_style_elegant_secondary;
                break;

            case CMC_STYLE_HIP:
                value = R.color.cmc_style_hip;
                break;

            case CMC_STYLE_HIP_SECONDARY:
                value = R.color.cmc_style_hip_secondary;
                break;

            case CMC_STYLE_STYLISH:
                value = R.color.cmc_style_stylish;
                break;

            case CMC_STYLE_STYLISH_SECONDARY:
                value = R.color.cmc_style_stylish_secondary;
                break;

            // CMC_NONE resolves to the white resource; as the last case it needs no break.
            case CMC_NONE:
                value = R.color.white;
        }

        // getColor turns the resource id into a packed ARGB int, which callers such as
        // CategoryColorMan store and hand out.
        return MainApplication.getContext().getResources().getColor(value);
    }

    public enum COLOR_MAN_COLORS {
        CMC_NONE,
        CMC_BAR_BACKGROUND_DARK_GRAY,
        CMC_STANDARD_ORANGE,
        CMC_BANNER_RED,
        CMC_CLASSIC_YELLOW,
        CMC_SWITCHBOARD_GRAY,
        /**
         * CategoryColorMan loads these five primaries in its own order: elegant, stylish, classic,
         * hip, edgy.
         */
        CMC_STYLE_ELEGANT,
        CMC_STYLE_STYLISH,
        CMC_STYLE_CLASSIC,
        CMC_STYLE_HIP,
        CMC_STYLE_EDGY,
        CMC_TEXT_GRAY,
        CMC_TEXT_GRAY_DARK,
        CMC_TEXT_SECONDARY_GRAY,
        CMC_BACKGROUND_GRAY,
        CMC_BACKGROUND_WHITE,
        CMC_BACKGROUND_WHITE_TRANSPARENT,
        CMC_BACKGROUND_BLACK_TRANSPARENT,
        CMC_DRAWER_HEADER,
        CMC_DRAWER_SECTION,
        CMC_DRAWER_HEADER_TXT,
        CMC_DRAWER_CELL,
        CMC_PLACE_LIST_GRAY,
        CMC_LOADING_DARK_GRAY,
        CMC_VNODE_UNSELECTED,
        CMC_VNODE_SELECTED_DEFAULT_LAYER_0,
        CMC_VNODE_SELECTED_DEFAULT_LAYER_1_PLUS,
        CMC_FILTER_BLUE,
        CMC_TUTORIAL_BACKGROUND_GRAY,
        CMC_SOCIAL_BLUE,
        CMC_FACEBOOK_BLUE,
        CMC_FACEBOOK_LIGHT_BLUE,
        CMC_TWITTER_BLUE,
        CMC_TWITTER_LIGHT_BLUE,
        CMC_EMAIL_RED,
        CMC_EMAIL_LIGHT_RED,
        CMC_SMS_GREEN,
        CMC_SMS_LIGHT_GREEN,
        CMC_FIVE_BUTTON_GREY,
        CMC_CONTACTS_BROWN,
        CMC_CONTACTS_TEAL,
        CMC_IOS7_GREEN,
        CMC_IOS7_RED,
        CMC_HOMESCREEN_TEXT,
        CMC_TEXT_GRAY_MID,
        CMC_STYLE_ELEGANT_SECONDARY,
        CMC_STYLE_STYLISH_SECONDARY,
        CMC_STYLE_CLASSIC_SECONDARY,
        CMC_STYLE_HIP_SECONDARY,
        CMC_STYLE_EDGY_SECONDARY,
        CMC_GRAY_199,
        CMC_GRAY_LIGHT,
        CMC_GRAY_LIGHT_236,
        CMC_GRAY_70,
        CMC_GRAY_146,
        CMC_GRAY_146_80,
        CMC_GRAY_159,
        CMC_GRAY_168,
        CMC_GRAY_177,
        CMC_GRAY_173,
        CMC_GRAY_193,
        CMC_GRAY_218,
        CMC_GRAY_231,
        CMC_GRAY_233,
        CMC_GRAY_241,
        CMC_GRAY_246,
        CMC_DEEP_RED,
        CMC_GRAY_253,
        CMC_GRAY_70_ALPHA_50,
        CMC_GRAY_204,
        CMC_WARNING_RED,
        CMC_LETTERCOUNTER_RED,
        CMC_LETTERCOUNTER_GREEN
    }
}
